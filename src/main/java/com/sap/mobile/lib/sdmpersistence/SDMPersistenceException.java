/*
 * Checked exception for persistence failures; besides the usual message and cause it can hold a
 * numeric error code, which only the constructors that take one set.
 */
package com.sap.mobile.lib.sdmpersistence;

@Deprecated
public class SDMPersistenceException extends Exception {

    private static final long serialVersionUID = -1829084403391894125L;

    /**
     * The default 0 is what getErrorCode returns for exceptions built without a code.
     */
    private int               m_iErrorCode     = 0;

    public SDMPersistenceException() {
        super();
    }

    public SDMPersistenceException(int iErrorCode, String strMessage, Throwable cause) {
        super(strMessage, cause);
        this.setErrorCode(iErrorCode);
    }

    public SDMPersistenceException(int iErrorCode, String strMessage) {
        super(strMessage);
        this.setErrorCode(iErrorCode);
    }

    public SDMPersistenceException(String detailMessage) {
        super(detailMessage);
    }

    public SDMPersistenceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SDMPersistenceException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Private, so the code cannot change after construction.
     */
    private void setErrorCode(int iErrorCode) {
        m_iErrorCode = iErrorCode;
    }

    public int getErrorCode() {
        return m_iErrorCode;
    }
}
