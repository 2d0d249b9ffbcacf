package com.sybase.persistence;

/**
 * Thrown by the data vault; the error code tells the cause (e.g. 3 vault missing or deleted,
 * 5 invalid credentials, 8 vault locked, 100 content provider not installed).
 */
public class DataVaultException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Callers branch on this code; the codes listed on the type are examples, not the full set.
     */
    private final int m_iErrorCode;

    public DataVaultException( String message, int errorCode ) {
        super( message );
        m_iErrorCode = errorCode;
    }

    public int getErrorCode() {
        return m_iErrorCode;
    }
}
