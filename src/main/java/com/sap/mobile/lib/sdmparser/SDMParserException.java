/*
 * Checked exception for parser failures that can carry a numeric error code alongside the message
 * and cause; constructors without a code leave it at 0.
 */
package com.sap.mobile.lib.sdmparser;

@Deprecated
public class SDMParserException extends Exception {

    private static final long serialVersionUID = 8254299006336080451L;

    /**
     * Stays 0 unless a code-taking constructor sets it, so an unset code cannot be told apart from
     * an explicit 0.
     */
    private int               m_iErrorCode     = 0;

    public SDMParserException() {
    }

    public SDMParserException(int iErrorCode, String strMessage, Throwable cause) {
        super(strMessage, cause);
        this.setErrorCode(iErrorCode);
    }

    public SDMParserException(int iErrorCode, String strMessage) {
        super(strMessage);
        this.setErrorCode(iErrorCode);
    }

    public SDMParserException(String detailMessage) {
        super(detailMessage);
    }

    public SDMParserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SDMParserException(Throwable throwable) {
        super(throwable);
    }

    private void setErrorCode(int iErrorCode) {
        m_iErrorCode = iErrorCode;
    }

    public int getErrorCode() {
        return m_iErrorCode;
    }
}
