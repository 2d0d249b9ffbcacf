/*
 * Wraps one javax.crypto Cipher, built from a secret key and a transformation name, and returns
 * CipherInputStream and CipherOutputStream wrappers that decrypt or encrypt data as it flows
 * through them. The constructor initialises the cipher for encryption and keeps the parameters
 * that produced, such as a generated IV. Every later re-initialisation, in either mode, reuses
 * those parameters, so data encrypted by this instance can be decrypted by it. initCipher tracks
 * the current mode and re-initialises only when the mode changes. All returned streams share the
 * single Cipher, so switching modes re-initialises the object an earlier stream is still using.
 */
package com.sap.mobile.lib.sdmpersistence;

import com.sap.mobile.lib.supportability.ISDMLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

class SDMEncryptDecrypt {

    protected String       mLogTag      = "SDMEncryptDecrypt";

    protected SecretKey    mSecretKey;

    protected ISDMLogger   mLogger;

    protected Cipher       mCipher;

    private AlgorithmParameters mCipherParams;

    /**
     * Starts at 0, which equals ENCRYPT and matches the encrypt mode set in the constructor, so
     * the first encryptStream call skips re-initialisation.
     */
    private int            mCipherStatus;

    protected final int    ENCRYPT      = 0;   // enumeration for E&D

    protected final int    DECRYPT      = 1;

    public SDMEncryptDecrypt(SecretKey secretKey, String strTransformationType, ISDMLogger logger) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        // Validate input parameters
        if (logger != null) {
            // A null logger or a null key is rejected with IllegalArgumentException before any
            // cipher is created.
            if (secretKey != null) {
                mLogger = logger;
                mSecretKey = secretKey;
                mCipher = Cipher.getInstance(strTransformationType);
                mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
                // Kept so that decrypt mode can be initialised with the same parameters; without
                // an IV, decrypt initialisation for modes that need one would fail.
                mCipherParams = mCipher.getParameters();

            }
            else {
                throw new IllegalArgumentException();
            }
        }
        else {
            throw new IllegalArgumentException();
        }

    }

    public InputStream decryptStream(InputStream inputStream) throws InvalidKeyException {
        CipherInputStream cipherInputStream;
        if (inputStream != null) {
            // Nothing is decrypted here; the CipherInputStream transforms bytes only as the caller
            // reads them.
            initCipher(DECRYPT);
            // decrypt data using cipherInputStream
            cipherInputStream = new CipherInputStream(inputStream, this.mCipher);

        }
        else {
            mLogger.e(mLogTag, "Input stream is null");
            throw new IllegalArgumentException();
        }
        return cipherInputStream;
    }

    public OutputStream encryptStream(OutputStream outputStream) throws InvalidKeyException {
        CipherOutputStream cipherOutputStream;
        if (outputStream != null) {
            // Encrypt output stream
            initCipher(ENCRYPT);
            // encrypt data using cipherOutputStream
            cipherOutputStream = new CipherOutputStream(outputStream, this.mCipher);
        }
        else {
            mLogger.e(mLogTag, "Input stream is null");
            throw new IllegalArgumentException();
        }
        return cipherOutputStream;
    }

    protected void initCipher(int cipherStatus) throws InvalidKeyException {
        // check if cipher needs to be initialized
        if (cipherStatus != mCipherStatus) {
            if (cipherStatus == ENCRYPT) {
                initWithParams(Cipher.ENCRYPT_MODE);
                mLogger.i(mLogTag, "Cipher initialized successfully");
                mCipherStatus = ENCRYPT;
            }
            else if (cipherStatus == DECRYPT) {
                initWithParams(Cipher.DECRYPT_MODE);
                mLogger.i(mLogTag, "Cipher initialized successfully");
                mCipherStatus = DECRYPT;
            }
        }
    }

    private void initWithParams(int mode) throws InvalidKeyException {
        try {
            mCipher.init(mode, mSecretKey, mCipherParams);
        }
        catch (InvalidAlgorithmParameterException e) {
            // Wrapping means callers handle one checked exception type for both key and parameter
            // problems.
            throw new InvalidKeyException(e);
        }
    }
}
