package com.sybase.persistence;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * The DataVault class defines the interface to a vault: persistent storage
 * for named values with optional password protection, lock timeout and
 * retry limit handling.
 */
@SuppressWarnings("nls")
public abstract class DataVault {
    /**
     * Class to define password policies. The policy also carries the lock
     * timeout and retry limit settings of a vault.
     */
    public static class DVPasswordPolicy {
        /**
         * Every field starts from the PP_DEFAULT_* constants, so a freshly built policy imposes no
         * length, character class, expiry, lock timeout or retry limit (all zero or false) and
         * allows the default password.
         */
        private boolean isDefaultPasswordAllowed = true;
        private int minLength = PP_DEFAULT_MIN_LENGTH;
        private boolean hasDigits = PP_DEFAULT_REQUIRES_DIGIT;
        private boolean hasUpper = PP_DEFAULT_REQUIRES_UPPER;
        private boolean hasLower = PP_DEFAULT_REQUIRES_LOWER;
        private boolean hasSpecial = PP_DEFAULT_REQUIRES_SPECIAL;
        private int expirationDays = PP_DEFAULT_EXPIRATION_DAYS;
        private int minUniqueChars = PP_DEFAULT_MIN_UNIQUE_CHARS;
        /**
         * Stored as an int with no range check here; callers decide what zero or a negative value
         * means.
         */
        private int lockTimeout = PP_DEFAULT_LOCK_TIMEOUT;
        /**
         * Like the lock timeout, any int is accepted here; the setter does no validation.
         */
        private int retryLimit = PP_DEFAULT_RETRY_LIMIT;

        /**
         * Gets the number of days that may pass before a password is considered
         * expired.
         *
         * @return the number of days after which the password is considered expired.
         */
        public int getExpirationDays() {
            return this.expirationDays;
        }

        /**
         * Gets the setting for whether a password needs to contain digits (0 - 9).
         *
         * @return true if a password needs a digit, false otherwise.
         */
        public boolean getHasDigits() {
            return this.hasDigits;
        }

        /**
         * Gets the setting for whether a password needs to contain lower case (a -
         * z).
         *
         * @return true if a password needs a lower case letter, false otherwise.
         */
        public boolean getHasLower() {
            return this.hasLower;
        }

        /**
         * Gets the setting for whether a password needs to contain any non-
         * alphanumeric (special) characters.
         *
         * @return true if a password needs a special character, false otherwise.
         */
        public boolean getHasSpecial() {
            return this.hasSpecial;
        }

        /**
         * Gets the setting for whether a password needs to contain upper case (A -
         * Z).
         *
         * @return true if a password needs an upper case letter, false otherwise.
         */
        public boolean getHasUpper() {
            return this.hasUpper;
        }

        /**
         * Gets the setting for whether an app-supplied default password can be used
         * by the vault user.
         *
         * @return true if the default password can be used.
         */
        public boolean getIsDefaultPasswordAllowed() {
            return this.isDefaultPasswordAllowed;
        }

        /**
         * Gets the time that may elapse before a vault is locked.
         *
         * @return the current lock timeout value.
         */
        public int getLockTimeout() {
            return this.lockTimeout;
        }

        /**
         * Gets the minimum length of a password.
         *
         * @return the minimum number of characters that comprise a password.
         */
        public int getMinLength() {
            return this.minLength;
        }

        /**
         * Gets the minimum number of unique characters that must be used in a
         * password.
         *
         * @return minimum number of unique characters required for a password.
         */
        public int getMinUniqueChars() {
            return this.minUniqueChars;
        }

        /**
         * Gets the number of times a password can be incorrectly entered.
         *
         * @return the retry limit.
         */
        public int getRetryLimit() {
            return this.retryLimit;
        }

        /**
         * Sets the "expires in" days for the password policy.
         *
         * @param newVal the number of days to expire.
         */
        public void setExpirationDays( int newVal ) {
            this.expirationDays = newVal;
        }

        /**
         * Sets the requirement for whether a password needs to contain digits (0
         * - 9).
         *
         * @param newVal true if needed, false otherwise.
         */
        public void setHasDigits( boolean newVal ) {
            this.hasDigits = newVal;
        }

        /**
         * Sets the requirement whether a password needs to contain lower case (a
         * - z).
         *
         * @param newVal true if needed, false otherwise.
         */
        public void setHasLower( boolean newVal ) {
            this.hasLower = newVal;
        }

        /**
         * Sets the requirement whether a password needs to contain any non-
         * alphanumeric (special) characters.
         *
         * @param newVal true if needed, false otherwise.
         */
        public void setHasSpecial( boolean newVal ) {
            this.hasSpecial = newVal;
        }

        /**
         * Sets the requirement whether a password needs to contain upper case (A
         * - Z).
         *
         * @param newVal true if needed, false otherwise.
         */
        public void setHasUpper( boolean newVal ) {
            this.hasUpper = newVal;
        }

        /**
         * Sets whether the app-supplied default password may be used.
         *
         * @param newVal true if the use of a default password is allowed, false if not.
         */
        public void setIsDefaultPasswordAllowed( boolean newVal ) {
            this.isDefaultPasswordAllowed = newVal;
        }

        /**
         * Sets a new "lock timeout" value.
         *
         * @param newVal the lock timeout.
         */
        public void setLockTimeout( int newVal ) {
            this.lockTimeout = newVal;
        }

        /**
         * Sets the minimum length for a password.
         *
         * @param newVal the minimum number of characters that a password must have.
         */
        public void setMinLength( int newVal ) {
            this.minLength = newVal;
        }

        /**
         * Sets the minimum number of unique characters for a password that must
         * be used in a new password.
         *
         * @param newVal the minimum number of unique characters used in a password.
         */
        public void setMinUniqueChars( int newVal ) {
            this.minUniqueChars = newVal;
        }

        /**
         * Sets the number of times that a vault can be unlocked with invalid
         * credentials.
         *
         * @param newVal the number of retries that can be made by a vault user.
         */
        public void setRetryLimit( int newVal ) {
            this.retryLimit = newVal;
        }
    }

    /**
     * Class to hold the data names defined in a vault. An object of this class
     * is used to return the list of defined DB item names within a vault.
     */

    public static class DVDataName {
        /**
         * Plain holder filled in by the vault implementation; type is expected to be one of the
         * DV_DATA_TYPE_* constants, but nothing here enforces that.
         */
        private String name;
        private int type;

        public String getName() {
            return this.name;
        }

        public int getType() {
            return this.type;
        }

        public void setName( String newName ) {
            this.name = newName;
        }

        public void setType( int newType ) {
            this.type = newType;
        }
    }

    protected static final String PASSWORD_FOR_RETRY_COUNTS = "{DDB45DB3-2637-4dd1-9031-00113148FE44}";
    protected static final String SALT_FOR_RETRY_COUNTS = "{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}";

    /**
     * Data type codes reported through DVDataName.getType(). The config type is protected because
     * it marks internal settings rather than user values.
     */
    public static final int DV_DATA_TYPE_UNKNOWN = 0x00;
    protected static final int DV_DATA_TYPE_CONFIG = 0x01;
    public static final int DV_DATA_TYPE_STRING = 0x02;
    public static final int DV_DATA_TYPE_BINARY = 0x03;

    /**
     * Strings are always stored as UTF-8 bytes so that encodeString and decodeString round-trip
     * regardless of the platform default charset.
     */
    protected static final String DV_STRING_ENCODING = "UTF-8";

    protected static final String ERR_MSG_BAD_CONTEXT = "Context not initialized";
    protected static final String ERR_MSG_BAD_NAME = "Name argument may not be empty or null";
    protected static final String ERR_MSG_BAD_PARAMETER = "Invalid parameter";
    protected static final String ERR_MSG_BAD_VALUE = "Numeric argument may not be negative";
    protected static final String ERR_MSG_CONTENT_PROVIDER_NOT_INSTALLED = "Content provider not installed";
    protected static final String ERR_MSG_INCOMPATIBLE_PASSWORD = "Password Violates set password policy";
    protected static final String ERR_MSG_INVALID_CREDENTIALS = "Invalid Credentials";
    protected static final String ERR_MSG_KEY_CHANGE_LOCKED = "Credentials have changed. Vault is now locked.";
    protected static final String ERR_MSG_PASSWORD_EXPIRED = "Password has expired.";
    protected static final String ERR_MSG_TYPE_NOT_STRING = "Value is not of the requested type";
    protected static final String ERR_MSG_VAULT_DELETED = "Vault deleted";
    protected static final String ERR_MSG_VAULT_DOES_NOT_EXIST = "Vault does not exist";
    protected static final String ERR_MSG_VAULT_EXISTS = "Vault already exists";
    protected static final String ERR_MSG_VAULT_IS_LOCKED = "Vault is locked";
    protected static final String ERR_MSG_VAULT_PASSWORD_EXPIRED = "Your password has expired. Please change your password";
    protected static final String NAME_CHECK_VALUE = "CheckValue";

    // Policy settings
    protected static final String NAME_DEFAULT_PASSWORD_ALLOWED = "DefaultPasswordAllowed";
    protected static final String NAME_HAS_DIGITS = "HasDigits";
    protected static final String NAME_HAS_LOWER = "HasLower";
    protected static final String NAME_HAS_SPECIAL = "HasSpecial";
    protected static final String NAME_HAS_UPPER = "HasUpper";

    protected static final String NAME_LAST_PASSWORD_RESET_TIME = "LastPasswordResetTime";

    protected static final String NAME_LAST_UNLOCK_TIME = "LastUnlockTime";

    protected static final String NAME_LOCK_TIMEOUT = "LockTimeout";

    protected static final String NAME_MIN_LENGTH = "MinLength";
    protected static final String NAME_MIN_UNIQUE_CHARS = "MinUniqueChars";

    protected static final String NAME_PASSWORD_POLICY_ENABLED = "PasswordPolicyEnabled";

    protected static final String NAME_PASSWORD_TIMEOUT = "PasswordTimeout";
    protected static final String NAME_RETRY_COUNT = "RetryCount";

    protected static final String NAME_RETRY_LIMIT = "RetryLimit";
    protected static final String NAME_VERSION_NUMBER = "VersionNumber";
    /**
     * Uses the platform default charset, unlike the UTF-8 used for stored strings; changing either
     * the literal or the charset changes these bytes for every existing vault.
     */
    protected static final byte[] PASSWORD_CHECK_VALUE = "{32106045-CE45-4c9f-A0D4-DB645755D697}".getBytes();
    /**
     * The defaults below are zero, meaning no limit or no timestamp recorded yet.
     */
    protected static final int DEFAULT_RETRY_COUNT = 0;
    protected static final int PP_DEFAULT_EXPIRATION_DAYS = 0;
    protected static final int PP_DEFAULT_MIN_LENGTH = 0;
    protected static final int PP_DEFAULT_MIN_UNIQUE_CHARS = 0;
    protected static final int PP_DEFAULT_LOCK_TIMEOUT = 0;
    protected static final int PP_DEFAULT_RETRY_LIMIT = 0;
    protected static final boolean PP_DEFAULT_NULL_PASS_ALLOWED = true;
    protected static final boolean PP_DEFAULT_REQUIRES_DIGIT = false;
    protected static final boolean PP_DEFAULT_REQUIRES_LOWER = false;
    protected static final boolean PP_DEFAULT_REQUIRES_SPECIAL = false;
    protected static final boolean PP_DEFAULT_REQUIRES_UPPER = false;
    protected static final int DEFAULT_LAST_PASSWORD_RESET = 0;
    protected static final int DEFAULT_LAST_UNLOCK = 0;
    protected static final int DEFAULT_LOCK_TIMEOUT = 0;

    /**
     * Version number written for vaults created by this code.
     */
    protected static final int DEFAULT_VERSION_NUMBER = 1;

    protected static final byte[] m_abInitializationVectorStart = new byte[] {
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00
    };

    /**
     * Converts a byte array into a hash key string.
     *
     * @param data Data to convert to hash key
     *
     * @return Hash key string generated from input data
     */
    protected static String byteArrayToHashKey( byte[] data ) {
        return DataVault.byteArrayToHexString( data );
    }

    /**
     * Converts a byte array into a printable hex string.
     *
     * @param data Array of bytes to convert to hex string
     *
     * @return Hexadecimal string representing the data
     *
     * @throws DataVaultException
     */
    protected static String byteArrayToHexString( byte[] data ) {
        // A null array is rejected with error code 4 rather than returning an empty string, so
        // null and empty stay distinguishable to callers.
        if ( data == null ) {
            throw new DataVaultException( DataVault.ERR_MSG_BAD_PARAMETER, 4 );
        }

        // Convert each byte to its hex representation.
        char[] aRepresentation = new char[] { // Hex digit for each nibble value
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f',
        };
        // Each byte becomes exactly two characters, so the output is always twice the input
        // length; an empty array yields an empty string.
        final int dataLen = data.length;
        StringBuffer hexString = new StringBuffer( dataLen * 2 );

        for ( int index = 0; index < dataLen; ++index ) {
            // Masking with 0xff before shifting stops sign extension: byte 0xAB is -85 as an int,
            // and without the mask the shift would give a negative index instead of 10 ('a').
            int highDigit = ( data[ index ] & 0x000000ff ) >> 4; // Moves high 4 bits 4 bits to the right
                                                                    // and clears high 24 bits.
            hexString.append( aRepresentation[ highDigit ] );

            // The low nibble needs no separate widening because the mask already limits the result
            // to 0..15, e.g. 0xAB gives 11 ('b').
            int lowDigit = data[ index ] & 0x0000000f; // Clears bits 4-31
            hexString.append( aRepresentation[ lowDigit ] );
        }

        return hexString.toString();
    }

    /**
     * Creates a new vault.
     *
     * @param name Name of the vault to create
     * @param password Password to create the vault with
     * @param salt Salt value to create the vault with
     * @return Newly created vault
     * @throws DataVaultException
     */
    public static DataVault createVault( String name, String password, String salt ) {
        return SharedDataVault.createVault( name, password, salt );
    }

    /**
     * Deletes a vault by name.
     *
     * @param name Name of the vault to delete
     *
     * @throws DataVaultException
     */
    public static void deleteVault( String name ) {
        SharedDataVault.deleteVault( name );
    }

    /**
     * Provides access to an existing vault.
     *
     * @param name Name of the vault to retrieve
     *
     * @return Vault
     *
     * @throws DataVaultException
     */

    @SuppressWarnings("unused")
    public static DataVault getVault( String name ) {
        // Opens an existing vault; the false flag and null password and salt distinguish this from
        // createVault, which passes real credentials.
        return new SharedDataVault( name, false, null, null );
    }

    /**
     * Converts a hash key string back into a byte array.
     *
     * @param key Hash key string
     *
     * @return Bytes represented by the hash key
     */
    protected static byte[] hashKeyToByteArray( String key ) {
        return DataVault.hexStringToByteArray( key );
    }

    /**
     * Converts a hex string into a byte array, two hex digits per byte.
     *
     * @param hexString Hexadecimal string to convert
     *
     * @return Array of bytes represented by the string
     *
     * @throws DataVaultException
     */
    protected static byte[] hexStringToByteArray( String hexString ) {
        // A null string is rejected with error code 4, matching byteArrayToHexString.
        if ( hexString == null ) {
            throw new DataVaultException( DataVault.ERR_MSG_BAD_PARAMETER, 4 );
        }

        final int stringLen = hexString.length();
        // Expects an even length; for an odd length the last loop pass reads one character past
        // the end and throws StringIndexOutOfBoundsException.
        byte[] data = new byte[ stringLen / 2 ];
        StringBuffer digitPair = new StringBuffer( 2 );
        // The buffer is sized to two characters once and then overwritten in place for each pair,
        // avoiding a new substring per byte.
        digitPair.setLength( 2 );

        for ( int index = 0; index < stringLen; index += 2 ) {
            digitPair.setCharAt( 0, hexString.charAt( index ) );
            digitPair.setCharAt( 1, hexString.charAt( index + 1 ) );
            // Parsing base 16 accepts upper or lower case digits; the cast keeps only the low 8
            // bits, so "ff" becomes byte -1. Non-hex characters throw NumberFormatException.
            data[ index / 2 ] = (byte) Integer.parseInt( digitPair.toString(), 16 );
        }

        return data;
    }

    /**
     * Initialize the system.
     *
     * @param contextIn Android Context
     */
    public static void init( Context contextIn ) {
        SharedDataVault.init( contextIn );
    }

    /**
     * Tests for existence of a vault by name.
     *
     * @param name Vault name
     *
     * @return True if vault exists
     *
     * @throws DataVaultException
     */
    public static boolean vaultExists( String name ) {
        return SharedDataVault.vaultExists( name );
    }

    /**
     * Changes the vault password.
     *
     * @param oldPasswordIn Password to change
     * @param newPasswordIn Password to change to
     */
    public abstract void changePassword( String oldPasswordIn, String newPasswordIn );

    /**
     * Changes password for a vault.
     *
     * @param oldPasswordIn Password to change
     * @param newPasswordIn Password to change to
     * @param oldPasswordCheckIn Old password check value
     * @param newPasswordCheckIn New password check value
     */
    public abstract void changePassword( String oldPasswordIn, String newPasswordIn, String oldPasswordCheckIn, String newPasswordCheckIn );

    /**
     * Decode a byte array into a string.
     *
     * @param data Array of bytes to decode.
     *
     * @return Decoded string.
     *
     * @throws DataVaultException
     */
    protected String decodeString( byte[] data ) {
        try {
            // Null passes straight through as null so that a missing value is not turned into an
            // empty string.
            return ( data == null ) ? null : new String( data, DV_STRING_ENCODING );
        } catch ( UnsupportedEncodingException uee ) {
            // UTF-8 is always supported by Java, so this path is not expected to run; it is still
            // converted into a DataVaultException with code 2.
            throw new DataVaultException( uee.toString(), 2 );
        }
    }

    /**
     * Deletes a piece of vault data by name.
     *
     * @param name Vault data name to delete
     *
     * @throws DataVaultException
     */
    public abstract void deleteValue( String name );

    /**
     * Encode a string into a byte array.
     *
     * @param value String to encode.
     *
     * @return Encoded byte array.
     *
     * @throws DataVaultException
     */
    protected byte[] encodeString( String value ) {
        try {
            // Mirrors decodeString: null stays null, and any other value becomes UTF-8 bytes.
            return ( value == null ) ? null : value.getBytes( DV_STRING_ENCODING );
        } catch ( UnsupportedEncodingException uee ) {
            throw new DataVaultException( uee.toString(), 2 );
        }
    }

    /**
     * Gets an array of data name/type information for the stored items.
     *
     * @return Array of data names
     *
     * @throws DataVaultException
     */
    public abstract DataVault.DVDataName[] getDataNames();

    /**
     * Gets the lock timeout of the vault.
     *
     * @return the lock timeout.
     */
    public abstract int getLockTimeout();

    /**
     * Obtains information about the password policy associated with this vault.
     *
     * @return a DVPasswordPolicy object containing the current policy settings.
     */
    public abstract DataVault.DVPasswordPolicy getPasswordPolicy();

    /**
     * Retrieves the retry limit for failed unlock attempts.
     *
     * @return The current retry limit.
     */
    public abstract int getRetryLimit();

    /**
     * Gets a string value for the specified name in the vault.
     *
     * @param name Name of item whose value is wanted.
     *
     * @return Value of data with specified name.
     *
     * @throws DataVaultException
     */
    public abstract String getString( String name );

    /**
     * Gets a byte/binary array value for the specified name in the vault.
     *
     * @param name Name of item whose value is wanted.
     *
     * @return Value of data with specified name.
     *
     * @throws DataVaultException
     */
    public abstract byte[] getValue( String name );

    /**
     * Indicates if a default (app-supplied) password has been used to create
     * or unlock the vault.
     *
     * @return True if a default password is used.
     */
    public abstract boolean isDefaultPasswordUsed();

    /**
     * Determines if the vault is considered locked.
     *
     * @return True if the vault is locked.
     */
    public abstract boolean isLocked();

    /**
     * Locks the vault.
     */
    public abstract void lock();

    /**
     * Resets the lock timeout.
     *
     * @throws DataVaultException
     */
    public abstract void resetLockTimeout();

    /**
     * Sets a new "lock timeout" value.
     *
     * @param timeoutInSecs the lock timeout.
     */
    public abstract void setLockTimeout( int timeoutInSecs );

    /**
     * Sets new password constraints for a vault.
     *
     * @param oNewPolicy a DVPasswordPolicy object that contains new policy constraints to use.
     *
     * @throws DataVaultException
     */
    public abstract void setPasswordPolicy( DVPasswordPolicy oNewPolicy );

    /**
     * Sets the number of times a vault can be unlocked with invalid
     * credentials.
     *
     * @param newLimit the new retry limit
     */
    public abstract void setRetryLimit( int newLimit );

    /**
     * Sets a string value for the specified name in the vault.
     *
     * @param name Identifier for the item.
     * @param value String value to associate with name.
     *
     * @throws DataVaultException
     */
    public abstract void setString( String name, String value );

    /**
     * Sets a byte/binary array value for the specified name in the vault.
     *
     * @param name Identifier for the item.
     * @param value Value associated with name.
     *
     * @throws DataVaultException
     */
    public abstract void setValue( String name, byte[] value );

    /**
     * Tests the native calls.
     *
     * @param fn function number to call
     * @param ip input parameter
     * @return the result of the call.
     */
    abstract long testWrapperFunction( int fn, long ip );

    /**
     * Unlocks the vault.
     *
     * @param password Password used to unlock the vault.
     * @param oldSecret The password check value.
     *
     * @throws DataVaultException
     */
    public abstract void unlock( String password, String oldSecret );

}
