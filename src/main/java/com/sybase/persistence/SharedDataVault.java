package com.sybase.persistence;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.sybase.dataprovider.DataProviderConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Vault whose rows live in a shared content provider. Names are stored only as encrypted hash
 * keys, and values are encrypted with the key derived from the password. Rows with is_config = 1
 * hold configuration; in other rows is_config holds the item type (0 untyped, 2 string, 3 byte
 * array).
 */
public class SharedDataVault extends DataVault {
    /**
     * This single lock guards the static cipher and digest, whose init and update state is shared,
     * and all provider reads and writes for every vault instance.
     */
    private static Object s_oLock = new Object();
    private static ContentResolver s_oContentResolver = null;
    private static Context s_oContext = null;
    // AES cipher used for encryption and decryption
    private static Cipher s_oAESCipher = null;
    // SHA-256 message digest used for deriving the shared key
    private static MessageDigest s_oMessageDigest = null;
    // Encrypted data used to validate key
    private byte[] m_oEncryptedPasswordCheckValue = null;
    // ID of this vault
    private String m_sDataVaultID = null;
    // Key used for general encryption
    private SecretKey m_oCurrentKey = null;
    // Key use for encrypting retry count information
    private SecretKey m_oRetryKey = null;

    /**
     * Constructor for obtaining references to existing data vaults or creating new
     * data vaults.
     * @param sDataVaultID ID of the vault to open or create. Cannot be null or empty
     * @param bCreate Pass in true to create a new Vault with the given ID, false to
     * open an existing vault. DataVaultException is thrown if vault exists and
     * bCreate is true, or if vault does not exist and bCreate is false.
     * @param sPassword The password to use. Pass empty string or null if automatically
     *        computed password is to be used.
     * @param sSalt The salt to use. Pass empty string or null to use automatically
     * computed salt.
     */
    SharedDataVault(String sDataVaultID, boolean bCreate, String sPassword, String sSalt) {
        // Null or empty IDs are rejected with code 4 before the provider is touched.
        if (sDataVaultID == null || sDataVaultID.length() == 0)
            throw new DataVaultException("Invalid parameter", 4);
        checkContext();

        m_sDataVaultID = sDataVaultID;
        synchronized (s_oLock) {
            // The retry key depends only on the vault ID and fixed text, so it can be derived
            // before any password is known. The check value, retry count and retry limit are
            // stored under it so they stay readable while the vault is locked.
            m_oRetryKey = getAESKeyForVault(sDataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}", "{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}", m_sDataVaultID);
            // Item keys are encrypted names, so this lookup finds the row only if encrypting the
            // same name with the same key yields the same bytes as it did at creation. No row
            // means the vault does not exist.
            m_oEncryptedPasswordCheckValue = getConfigBlob(byteArrayToHashKey(encrypt(encodeString("CheckValue"), m_oRetryKey)));
            // The check value row marks the vault as existing; its absence is the only existence
            // test here.
            if (m_oEncryptedPasswordCheckValue == null) {
                if (!bCreate)
                    throw new DataVaultException("Vault does not exist", 3);
                // A null or empty password or salt falls back to a value computed from the vault
                // ID.
                m_oCurrentKey = getAESKeyForVault(sPassword, sSalt, m_sDataVaultID);
                m_oEncryptedPasswordCheckValue = encrypt(PASSWORD_CHECK_VALUE, m_oCurrentKey);
                setConfigBlob(byteArrayToHashKey(encrypt(encodeString("CheckValue"), m_oRetryKey)), m_oEncryptedPasswordCheckValue);
                // New vaults are written as version 2. getVersionNumber returns 1 when this row is
                // missing, so older vaults skip the type check on read.
                setConfigLong("VersionNumber", 2, m_oCurrentKey);
                // Both times start now, so password expiry and the inactivity timeout count from
                // creation.
                setLastPasswordResetTime();
                setLastUnlockTime();
            }
            else if (bCreate)
                throw new DataVaultException("Vault already exists", 1);
        }
    }
    /**
     * Computes the password to use when one is not explicitly provided.
     * @param sVaultID ID of the vault
     * @return The password
     */
    private static String autoComputePassword(String sVaultID) {
        // The default password is fixed text followed by the vault ID, so each vault gets its own
        // default without storing it.
        return "" + (char)0x21 + "j2H^K)y3i" + (char)0x26 + "L5h" + (char)0x40 + 6 + (char)0x23 + sVaultID;
    }

    /**
     * Computes the salt to use when one is not explicitly provided.
     * @param sVaultID ID of the vault
     * @return The salt
     */
    private static String autoComputeSalt(String sVaultID) {
        // The salt follows the same pattern; getAESKeyForVault combines the two.
        return "" + (char)0x2A + 9 + "yG4n" + (char)0x23 + (char)0x28 + 2 + "nXY" + (char)0x24 + (char)0x2D + 3 + "o" + sVaultID;
    }

    /**
     * Throws an exception if package context not set.
     */
    private static void checkContext() {
        if (s_oContext == null)
            throw new DataVaultException("Context not initialized", 4);
    }

    /**
     * Throws an exception if the vault has been deleted
     */
    private void checkDeleted() {
        // Asks the provider each time, so a vault deleted through another instance is noticed on
        // the next call.
        if (!vaultExists(m_sDataVaultID))
            throw new DataVaultException("Vault deleted", 3);
    }

    /**
     * Checks a password to see if it meets minimum policy requirements. If password does not adhere
     * to policy, a DataVaultException is thrown. If policy allows default passwords, the password can
     * be null or empty, otherwise it cannot. Even if default passwords are allowed, a non-null, non-empty
     * password must adhere to the policy.
     * @param sPassword the password
     * @param sSalt The salt
     * @param bUnlocked True to require that the vault is unlocked before the policy is read.
     */
    private void checkPasswordCompatibility(String sPassword, String sSalt, boolean bUnlocked) {
        // Rules are checked in a fixed order and the first failure wins. Code 50 is an empty
        // password when defaults are not allowed, then 51 length, 52 digit, 53 upper, 54 lower, 55
        // special, and 56 unique characters.
        boolean bHasDigits = false;
        boolean bHasUpper = false;
        boolean bHasLower = false;
        boolean bHasSpecial = false;
        DVPasswordPolicy oPolicy = internalGetPasswordPolicy(bUnlocked);
        if (oPolicy.getIsDefaultPasswordAllowed() == false) {
            if ((sPassword == null || "".equals(sPassword)) || ("".equals(sSalt)) || ("".equals(sSalt))) {
                throw new DataVaultException("Password Violates set password policy", 50);
            }
        }
        // With defaults allowed, an empty or null password skips every further rule; a non-empty
        // one must still meet them.
        if (oPolicy.getIsDefaultPasswordAllowed() == true && (sPassword == null || "".equals(sPassword))) {
            return;
        }

        // Compute number of unique characters
        int iLength = sPassword.length();
        int iUniqueChars = 0;
        // A character adds to the unique count only if it does not occur earlier in the string.
        // "aabbc" has length 5 and 3 unique characters.
        for (int i = 0; i < sPassword.length(); i++) {
            char c = sPassword.charAt(i);
            // Only ASCII digits and letters count as such. Everything else, including spaces and
            // accented letters, counts as special.
            if (c >= '0' && c <= '9')
                bHasDigits = true;
            else if (c >= 'A' && c <= 'Z')
                bHasUpper = true;
            else if (c >= 'a' && c <= 'z')
                bHasLower = true;
            else
                bHasSpecial = true;
            // If we haven't seen this character
            if (sPassword.substring(0, i).indexOf(c) == -1)
                iUniqueChars++;
        }

        // A minimum of 0 disables this check; the same holds for the unique-character minimum.
        if ((oPolicy.getMinLength() > 0) && (iLength < oPolicy.getMinLength()))
            throw new DataVaultException("Password Violates set password policy", 51);

        if (oPolicy.getHasDigits() && !bHasDigits)
            throw new DataVaultException("Password Violates set password policy", 52);

        if (oPolicy.getHasUpper() && !bHasUpper)
            throw new DataVaultException("Password Violates set password policy", 53);

        if (oPolicy.getHasLower() && !bHasLower)
            throw new DataVaultException("Password Violates set password policy", 54);

        if (oPolicy.getHasSpecial() && !bHasSpecial)
            throw new DataVaultException("Password Violates set password policy", 55);

        if ((oPolicy.getMinUniqueChars() > 0) && (iUniqueChars < oPolicy.getMinUniqueChars()))
            throw new DataVaultException("Password Violates set password policy", 56);
    }

    /**
     * Throws an exception if a password has expired
     */
    private void checkPasswordExpiration() {
        if (hasPasswordExpired())
            throw new DataVaultException("Password has expired.", 57);
    }

    /**
     * Checks to see if a vault is unlocked and throws an exception if it is locked
     */
    private void checkUnlocked() {
        // isLocked also locks the vault when the inactivity timeout has passed, so this check can
        // change state.
        if (isLocked())
            throw new DataVaultException("Vault is locked", 8);
    }

    /**
     * Creates a data vault with the specified ID and password. If a vault with that ID
     * already exists, an exception is thrown.
     * @param sDataVaultID The ID of the vault to create
     * @param sPassword The password to use. Pass null to use a default password that
     * can be checked with isDefaultPasswordUsed. Use changePassword to change the password the
     * first time the vault is opened.
     * @param sSalt The salt to use. Pass null to use default salt.
     * @return Newly created data vault
     */
    public static SharedDataVault createVault(String sDataVaultID, String sPassword, String sSalt) {
        return new SharedDataVault(sDataVaultID, true, sPassword, sSalt);
    }

    /**
     * Decrypts an array and returns the deciphered byte array
     * @param abSrc The source byte array
     * @param oKey The secret key
     * @return The decrypted array
     */
    private static byte[] decrypt(byte[] abSrc, SecretKey oKey) {
        try {
            if (oKey != null) {
                // Null input returns null, so missing stored values pass through as absent.
                if (abSrc == null)
                    return null;
                // Lookups by encrypted name only work while encryption is reproducible, so the IV
                // used here and in encrypt must match on every call.
                IvParameterSpec oIV = new IvParameterSpec(m_abInitializationVectorStart);
                s_oAESCipher.init(Cipher.DECRYPT_MODE, oKey, oIV);
                return s_oAESCipher.doFinal(abSrc);
            }
            else
                throw new DataVaultException("Vault is locked", 8);

        } catch (Exception ex) {
            throw new DataVaultException(ex.getMessage(), 6);
        }
    }

    /**
     * Deletes the specified vault
     * @param sDataVaultID ID of the vault to delete
     */
    public static void deleteVault(String sDataVaultID) {
        // Removes every row for this ID, config and data alike, including the check value, so the
        // constructor can then create a vault with this ID again.
        if (sDataVaultID == null)
            throw new DataVaultException("Invalid parameter", 4);
        synchronized (s_oLock) {
            checkContext();
            s_oContentResolver.delete(DataProviderConstants.DATA_VAULT_CONTENT_URI, "vault_id = ?", new String[]{sDataVaultID});
        }
    }

    /**
     * Encrypts an array and returns the ciphered byte array
     * @param abSrc The source byte array
     * @param oKey The secret key
     * @return The encrypted array
     */
    private static byte[] encrypt(byte[] abSrc, SecretKey oKey) {
        // A null key means locked. This check sits outside the try, so it keeps code 8, while
        // cipher failures map to code 7.
        if (oKey == null)
            throw new DataVaultException("Vault is locked", 8);
        if (abSrc == null)
            return null;
        try {
            IvParameterSpec oIV = new IvParameterSpec(m_abInitializationVectorStart);
            s_oAESCipher.init(Cipher.ENCRYPT_MODE, oKey, oIV);
            return s_oAESCipher.doFinal(abSrc);
        } catch (Exception ex) {
            throw new DataVaultException(ex.getMessage(), 7);
        }
    }

    /**
     * Derives the shared key to be used for encrypting and decrypting data
     * @param sPassword The password to use as part of key derivation. If null or
     * empty, a password is computed from the vault ID
     * @param sSalt The salt to use as part of key derivation.
     * @param sVaultID The ID of the vault to be used for salt computation if
     * sSalt is empty or null
     * @return Newly derived shared key
     */
    private static SecretKeySpec getAESKeyForVault(String sPassword, String sSalt, String sVaultID) {
        // The key is SHA-256 over the password bytes followed by the salt bytes. That gives 32
        // bytes, so an AES-256 key.
        if (sPassword == null || "".equals(sPassword))
            sPassword = autoComputePassword(sVaultID);
        if (sSalt == null || "".equals(sSalt))
            sSalt = autoComputeSalt(sVaultID);
        // The digest is shared, so its state is cleared before each derivation.
        s_oMessageDigest.reset();
        try {
            s_oMessageDigest.update(sPassword.getBytes("UTF-8"));
            s_oMessageDigest.update(sSalt.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            // This falls back to the platform default charset. For non-ASCII input it can give a
            // different key than the UTF-8 path.
            s_oMessageDigest.update(sPassword.getBytes());
            s_oMessageDigest.update(sSalt.getBytes());
        }
        return new SecretKeySpec(s_oMessageDigest.digest(), "AES");
    }

    /**
     * Obtains a config blob from the content resolver given the specified key. If
     * key does not exist, null is returned.
     * @param sHashKey The hash key
     * @return Config blob
     */
    private byte[] getConfigBlob(String sHashKey) {
        // Returns raw stored bytes without decrypting. Only is_config = 1 rows match, so a data
        // item with the same hash key is never returned.
        synchronized (s_oLock) {
            checkContext();
            Cursor cur = s_oContentResolver.query(DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[]{"item_value"}, "vault_id = ? and item_key = ? and is_config = 1",
                    new String[]{m_sDataVaultID, sHashKey}, null);
            try {
                if (!cur.moveToFirst())
                    return null;
                return cur.getBlob(0);
            } finally {
                cur.close();
            }
        }
    }

    /**
     * Obtains a config value as bool and returns it
     * @param sItemKey The name of the config value without encryption applied to it
     * @param bDefault The default value to return if the config value doesn't exist
     * @param oKey The key to use for decryption
     * @param bCheckLocked Pass in True to cause method to check if vault is locked and throw
     * an exception if it is. False if key validation already done by caller
     * @return Config value
     */
    private boolean getConfigBool(String sItemKey, boolean bDefault, SecretKey oKey, boolean bCheckLocked) {
        // Any nonzero stored value reads as true.
        return getConfigLong(sItemKey, bDefault ? 1 : 0, oKey, bCheckLocked) != 0;
    }

    /**
     * Obtains a config value as long and returns it
     * @param sItemKey The name of the config value without encryption applied to it
     * @param lDefault The default value to return if the config value doesn't exist
     * @param oKey The key to use for decryption
     * @param bCheckLocked Pass in True to cause method to check if vault is locked and throw
     * an exception if it is. False if key validation already done by caller
     * @return Config value
     */
    private long getConfigLong(String sItemKey, long lDefault, SecretKey oKey, boolean bCheckLocked) {
        checkDeleted();
        synchronized (s_oLock) {
            if (bCheckLocked)
                checkUnlocked();

            // If vault is unlocked (or caller tells us it was checked)
            if (oKey != null) {
                String sHashKey = byteArrayToHashKey(encrypt(encodeString(sItemKey), oKey));
                checkContext();
                Cursor cur = s_oContentResolver.query(DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[]{"item_value"}, "vault_id = ? and item_key = ? and is_config = 1",
                        new String[]{m_sDataVaultID, sHashKey}, null);
                try {
                    if (cur.moveToFirst()) {
                        // Decrypt the stored value
                        byte[] abData = decrypt(cur.getBlob(0), oKey);
                        // If a value was stored
                        if (abData != null)
                            lDefault = Long.parseLong(new String(abData));
                    }
                } finally {
                    cur.close();
                }
            }
            return lDefault;
        }
    }

    /**
     * Retrieves the time the last password reset took place
     * @return Last password reset time
     */
    private long getLastPasswordResetTime() {
        return getConfigLong("LastPasswordResetTime", 0, m_oCurrentKey, true);
    }

    /**
     * Retrieves the time the vault was last unlocked
     * @return Last unlock time
     */
    private long getLastUnlockTime() {
        return getConfigLong("LastUnlockTime", 0, m_oCurrentKey, true);
    }

    /**
     * Obtains the number of days a password stays valid. 0 indicates no limit.
     * @return Timeout value
     */
    private int getPasswordTimeout() {
        return (int)getConfigLong("PasswordTimeout", 0, m_oCurrentKey, true);
    }

    /**
     * Gets the number of consecutive incorrect password retries that have occurred
     * @return Number of consecutive password retries
     */
    private int getRetryCount() {
        // Uses the retry key without a locked check, so the counter can be read and bumped on a
        // failed unlock.
        return (int)getConfigLong("RetryCount", 0, m_oRetryKey, false);
    }

    /**
     * Obtains the type of the item
     * @param sName The name of the data item whose type to obtain
     * @return The type of the item, 0 if item not found
     */
    private int getType(String sName) {
        // Returns the raw is_config column, so 1 means the name exists as a config row.
        synchronized (s_oLock) {
            checkUnlocked();
            String sHashKey = byteArrayToHashKey(encrypt(encodeString(sName), m_oCurrentKey));
            checkContext();
            Cursor cur = s_oContentResolver.query(DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[]{"is_config"}, "vault_id = ? and item_key = ?",
                    new String[]{m_sDataVaultID, sHashKey}, null);
            try {
                if (!cur.moveToFirst())
                    return 0;
                return cur.getInt(0);
            } finally {
                cur.close();
            }
        }
    }

    /**
     * Obtains an existing data vault
     * @param sDataVaultID The ID of the vault to open. If vault with that ID doesn't exist,
     * an exception is thrown
     * @return Open vault
     */
    public static SharedDataVault getVault(String sDataVaultID) {
        return new SharedDataVault(sDataVaultID, false, null, null);
    }

    /**
     * Retrieves the version number of the vault's internal structure
     * @return Version number of the vault
     */
    private int getVersionNumber() {
        // Defaults to 1 when no version row exists.
        return (int)getConfigLong("VersionNumber", 1, m_oCurrentKey, true);
    }

    /**
     * Returns true if a password has expired
     * @return Returns true if password has expired
     */
    private boolean hasPasswordExpired() {
        // Days are converted to milliseconds in long arithmetic. For example, 30 days is
        // 2,592,000,000 ms, which is past the int range.
        long lLastResetTime, lCurrentTime;
        // Number of days between password resets
        int iDays = (int)getConfigLong("PasswordTimeout", 0, m_oCurrentKey, false);

        lCurrentTime = new Date().getTime();
        if (iDays > 0) {
            // Get time of last password reset
            lLastResetTime = getConfigLong("LastPasswordResetTime", 0, m_oCurrentKey, false);

            // A reset time later than now locks the vault and counts as expired rather than
            // extending validity.
            if (lLastResetTime > lCurrentTime) {
                lock();
                return true;
            }
            // If the time since the last reset exceeds the number of days in milliseconds,
            // the password has expired.
            else if ((lCurrentTime - lLastResetTime) > (((long)iDays * 24 * 60 * 60) * 1000))
                return true;
        }

        return false;
    }

    /**
     * Returns true if the timeout period has elapsed. In this case the vault is
     * also locked.
     * @return Returns true if the timeout period has elapsed
     */
    private boolean hasTimeoutElapsed() {
        long lLastUnlockTime, lCurrentTime;
        // Get the time after which the vault locks if there
        // is inactivity. Value indicates number of seconds
        int iTimeOut = (int)getConfigLong("LockTimeout", 0, m_oCurrentKey, false);

        lCurrentTime = new Date().getTime();
        // If a timeout has been set
        if (iTimeOut > 0) {
            // Get the last activity time
            lLastUnlockTime = getConfigLong("LastUnlockTime", 0, m_oCurrentKey, false);
            // A last unlock time later than now locks the vault. With a timeout of 300 seconds,
            // the vault also locks once more than 300,000 ms pass after the last unlock or
            // resetLockTimeout.
            if (lLastUnlockTime > lCurrentTime) {
                // Remove current key, causing vault to become locked.
                lock();
                return true;
            }

            // If timeout value is now less than amount of time between now and the
            // last unlock time...
            else if ((lCurrentTime - lLastUnlockTime) > iTimeOut * 1000) {
                // Remove current key, causing vault to become locked.
                lock();
                return true;
            }
        }

        return false;
    }

    /**
     * Initialize class
     * @param oContext Context to set
     */
    public static void init(Context oContext) {
        // Must run before any vault is used; every provider call checks s_oContext.
        if (oContext == null)
            throw new DataVaultException("Invalid parameter", 4);

        try {
            // Fails with code 100 when the package hosting the content provider is absent.
            oContext.getPackageManager().getPackageInfo("com.sybase.dataprovider", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new DataVaultException("Content provider not installed", 100);
        }
        synchronized (s_oLock) {
            s_oContext = oContext;
            try {
                // CFB without padding keeps ciphertext the same length as plaintext. For example,
                // the 3-byte text "300" encrypts to 3 bytes.
                s_oAESCipher = Cipher.getInstance("AES/CFB/NoPadding");
                s_oMessageDigest = MessageDigest.getInstance("SHA256");
                s_oContentResolver = s_oContext.getContentResolver();
            } catch (Exception ex) {
                throw new DataVaultException(ex.getMessage(), 4);
            }
        }
    }

    /**
     * Obtains the current password policy, if any, that is in place
     * @param bQuickCheck True to check that the vault is unlocked before reading the policy
     * @return DVPasswordPolicy object, if none, object with default values
     */
    private DVPasswordPolicy internalGetPasswordPolicy(boolean bQuickCheck) {
        // Missing rows give the defaults: default password allowed, every count 0 and every
        // required class off.
        checkDeleted();
        synchronized (s_oLock) {
            if (bQuickCheck)
                checkUnlocked();
            DVPasswordPolicy oPolicy = new DVPasswordPolicy();
            oPolicy.setIsDefaultPasswordAllowed(getConfigBool("DefaultPasswordAllowed", true, m_oCurrentKey, false));
            oPolicy.setMinLength((int)getConfigLong("MinLength", 0, m_oCurrentKey, false));
            oPolicy.setHasDigits(getConfigBool("HasDigits", false, m_oCurrentKey, false));
            oPolicy.setHasUpper(getConfigBool("HasUpper", false, m_oCurrentKey, false));
            oPolicy.setHasLower(getConfigBool("HasLower", false, m_oCurrentKey, false));
            oPolicy.setHasSpecial(getConfigBool("HasSpecial", false, m_oCurrentKey, false));
            oPolicy.setExpirationDays((int)getConfigLong("PasswordTimeout", 0, m_oCurrentKey, false));
            oPolicy.setMinUniqueChars((int)getConfigLong("MinUniqueChars", 0, m_oCurrentKey, false));
            oPolicy.setLockTimeout((int)getConfigLong("LockTimeout", 0, m_oCurrentKey, false));
            // The retry limit is under the retry key so internalUnlock can enforce it while
            // locked.
            oPolicy.setRetryLimit((int)getConfigLong("RetryLimit", 0, m_oRetryKey, false));
            return oPolicy;
        }
    }

    /**
     * Obtains the value of a name, scoped to the type requested
     * @param sName The name to obtain the value of
     * @param iType The type of data requested. Pass 0 to accept any type
     * @return String or byte array containing the value if found, null otherwise
     */
    private byte[] internalGetValue(String sName, int iType) {
        // Config rows are excluded, so a data name equal to a config name cannot read
        // configuration.
        checkDeleted();
        synchronized (s_oLock) {
            checkUnlocked();
            if (sName == null || sName.length() == 0)
                throw new DataVaultException("Name argument may not be empty or null", 4);
            String sHashKey = byteArrayToHashKey(encrypt(encodeString(sName), m_oCurrentKey));
            checkContext();
            Cursor cur = s_oContentResolver.query(DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[]{"item_value", "is_config"}, "vault_id = ? and item_key = ? and is_config <> 1",
                    new String[]{m_sDataVaultID, sHashKey}, null);
            try {
                if (!cur.moveToFirst())
                    return null;
                byte[] abValue = cur.getBlob(0);
                // Newer vaults' data items store the type of the item they contain. We want to
                // throw exception if old data item is getting requested as different type.
                if (abValue != null) {
                    // Types are checked only above version 1, and untyped (0) items may be read as
                    // either kind.
                    if (getVersionNumber() > 1) {
                        int iActualType = cur.getInt(1);
                        // If the type specified isn't 0, the actual type isn't 0 and the type specified
                        // is different than the actual type
                        if ((iType != 0) && (iActualType != 0) && (iType != iActualType)) {
                            // Any mismatch, in either direction, raises code 12 with this message.
                            throw new DataVaultException(DataVault.ERR_MSG_TYPE_NOT_STRING, 12);
                        }
                    }
                }
                return decrypt(abValue, m_oCurrentKey);
            } finally {
                cur.close();
            }
        }
    }

    /**
     * Sets the value of a name given the supplied type
     * @param sName The name to set the value of
     * @param abValue The value to set
     * @param iType The type of the data item
     */
    private void internalSetValue(String sName, byte[] abValue, int iType) {
        checkDeleted();
        synchronized (s_oLock) {
            checkUnlocked();
            if (sName == null || sName.length() == 0)
                throw new DataVaultException("Name argument may not be empty or null", 4);
            String sHashKey = byteArrayToHashKey(encrypt(encodeString(sName), m_oCurrentKey));
            checkContext();
            // A null value removes the item, otherwise update or insert the row
            if (abValue == null)
                s_oContentResolver.delete(DataProviderConstants.DATA_VAULT_CONTENT_URI, "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[]{m_sDataVaultID, sHashKey});
            else {
                ContentValues cv = new ContentValues();
                cv.put("item_value", encrypt(abValue, m_oCurrentKey));
                // Update first. The type column is written only on insert, so overwriting an
                // existing item keeps the type it was created with.
                if (s_oContentResolver.update(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv, "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[]{m_sDataVaultID, sHashKey}) == 0) {
                    cv.put("vault_id", m_sDataVaultID);
                    cv.put("item_key", sHashKey);
                    cv.put("is_config", iType);
                    if (ContentUris.parseId(s_oContentResolver.insert(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv)) == -1)
                        throw new DataVaultException("Error inserting row into DB", 7);
                }
            }
        }
    }

    /**
     * Unlocks the vault using supplied password
     * @param sPassword The password to use.
     * @param sSalt The salt to use.
     * @param bUnlocked True to indicate that this method should check password expiration
     * and the password policy after a successful unlock
     */
    private void internalUnlock(String sPassword, String sSalt, boolean bUnlocked) {
        checkDeleted();
        synchronized (s_oLock) {
            // The candidate key is installed before validation and cleared again on failure, so a
            // failed unlock always leaves the vault locked.
            m_oCurrentKey = getAESKeyForVault(sPassword, sSalt, m_sDataVaultID);
            if (!isKeyValid(m_oCurrentKey)) {
                // Invalidate current key
                m_oCurrentKey = null;
                // Get the maximum number of consecutive retries that are allowed
                int iRetryLimit = (int)getConfigLong("RetryLimit", 0, m_oRetryKey, false);
                // Increment the number of consecutive password entry failures
                int iRetryCount = getRetryCount() + 1;
                // If we've hit the limit
                if ((iRetryLimit > 0) && (iRetryCount >= iRetryLimit)) {
                    deleteVault(m_sDataVaultID);
                }
                else
                    setRetryCount(iRetryCount);
                throw new DataVaultException("Invalid Credentials", 5);
            }

            if (bUnlocked) {
                // Expiry and policy checks pass false because LastUnlockTime still holds the
                // previous session's time, and a locked check would run the inactivity timeout
                // against it.
                try {
                    // If password has expired, throw exception
                    checkPasswordExpiration();
                    // If password doesn't meet policy requirements, throw exception
                    checkPasswordCompatibility(sPassword, sSalt, false);
                } catch (DataVaultException ex) {
                    // The password was correct, so the failure counter is cleared even though the
                    // unlock is refused and the key dropped.
                    setRetryCount(0);
                    m_oCurrentKey = null;
                    throw ex;
                }
            }

            // Reset the retry counter upon successfully entering password
            setRetryCount(0);
            // Restarts the inactivity timeout from this unlock.
            setLastUnlockTime();
        }
    }

    /**
     * Given a key, determines if it can be used to decrypt password validation data
     * @param oKey The key
     * @return True if key is valid, false otherwise
     */
    private boolean isKeyValid(SecretKey oKey) {
        // Check if key is correct by decrypting encrypted password check
        // value and comparing to actual
        return Arrays.equals(decrypt(m_oEncryptedPasswordCheckValue, oKey), PASSWORD_CHECK_VALUE);
    }

    /**
     * Changes the key used for encrypting a config value.
     * @param sItemKey The unencrypted name of the config value
     * @param oOldKey The old key
     * @param oNewKey The new key
     */
    private void reKeyConfigValue(String sItemKey, SecretKey oOldKey, SecretKey oNewKey) {
        // Both the row's hash key and its value change, since the hash key is the name encrypted
        // with the vault key.
        String sHashKey = byteArrayToHashKey(encrypt(encodeString(sItemKey), oOldKey));
        byte[] abConfigData = getConfigBlob(sHashKey);
        // This clears the value under the old hash key instead of deleting the row. If no row
        // existed, it inserts one with a null value, which getConfigLong reads as the default.
        setConfigBlob(sHashKey, null);
        if (abConfigData != null) {
            byte[] abNewConfigData = encrypt(decrypt(abConfigData, oOldKey), oNewKey);
            setConfigBlob(byteArrayToHashKey(encrypt(encodeString(sItemKey), oNewKey)), abNewConfigData);
        }
    }


    /**
     * Restarts the current period of password validity by updating the last password
     * reset time to the current time.
     */
    private void resetPasswordTimeout() {
        // Restarts the expiry period from now.
        checkDeleted();
        synchronized (s_oLock) {
            checkUnlocked();
            setLastPasswordResetTime();
        }
    }

    /**
     * Sets a config blob in the db given the specified key
     * @param sHashKey The hash key
     * @param abConfigData Config data
     */
    private void setConfigBlob(String sHashKey, byte[] abConfigData) {
        // Update, then insert. is_config = 1 keeps config and data rows apart even when their hash
        // keys are equal.
        synchronized (s_oLock) {
            checkContext();
            ContentValues cv = new ContentValues();
            cv.put("item_value", abConfigData);
            if (s_oContentResolver.update(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv, "vault_id = ? and item_key = ? and is_config = 1",
                    new String[]{m_sDataVaultID, sHashKey}) == 0) {
                cv.put("vault_id", m_sDataVaultID);
                cv.put("item_key", sHashKey);
                cv.put("is_config", 1);
                s_oContentResolver.insert(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv);
            }
        }
    }

    /**
     * Sets a config value as bool
     * @param sItemKey The name of the config value without encryption applied to it
     * @param bData The data value to write
     * @param oKey The key to use for encryption
     */
    private void setConfigBool(String sItemKey, boolean bData, SecretKey oKey) {
        setConfigLong(sItemKey, bData ? 1 : 0, oKey);
    }

    /**
     * Sets a config value as long
     * @param sItemKey The name of the config value without encryption applied to it
     * @param lData The data value to write
     * @param oKey The key to use for encryption
     */
    private void setConfigLong(String sItemKey, long lData, SecretKey oKey) {
        checkDeleted();
        synchronized (s_oLock) {
            // The hash key uses the same key as the value. Config written with the retry key can
            // only be found with the retry key.
            String sHashKey =  byteArrayToHashKey(encrypt(encodeString(sItemKey), oKey));
            checkContext();
            ContentValues cv = new ContentValues();
            // The value is stored as decimal text, then encrypted; 300 becomes the three
            // characters "300". Booleans go through this as 0 and 1.
            cv.put("item_value", encrypt(Long.toString(lData).getBytes(), oKey));
            if (s_oContentResolver.update(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv, "vault_id = ? and item_key = ? and is_config = 1",
                    new String[]{m_sDataVaultID, sHashKey}) == 0) {
                cv.put("vault_id", m_sDataVaultID);
                cv.put("item_key", sHashKey);
                cv.put("is_config", 1);
                s_oContentResolver.insert(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv);
            }
        }
    }

    /**
     * Sets the last password reset time to the current time.
     */
    private void setLastPasswordResetTime() {
        setConfigLong("LastPasswordResetTime", new Date().getTime(), m_oCurrentKey);
    }

    /**
     * Sets the last unlock time to the current time.
     */
    private void setLastUnlockTime() {
        setConfigLong("LastUnlockTime", new Date().getTime(), m_oCurrentKey);
    }

    /**
     * Sets the maximum number of days a particular password can be used before
     * it expires and a password change is forced
     * @param iValue The number of days
     */
    private void setPasswordTimeout(int iValue) {
        // The value is in days; 0 disables expiry.
        if (iValue < 0)
            throw new DataVaultException("Numeric argument may not be negative", 4);
        checkUnlocked();
        setConfigLong("PasswordTimeout", iValue, m_oCurrentKey);
    }

    /**
     * Sets the number of consecutive incorrect password retries that have occurred
     * @param iValue Number of consecutive password retries
     */
    private void setRetryCount(int iValue) {
        // Uses the retry key and no locked check, since this runs on failed unlocks.
        setConfigLong("RetryCount", iValue, m_oRetryKey);
    }

    /**
     * Sets the version number of the vault's internal structure
     * @param sVersionNumber The new version number of the vault
     */
    private void setVersionNumber(int sVersionNumber) {
        setConfigLong("VersionNumber", sVersionNumber, m_oCurrentKey);
    }

    /**
     * True indicates that the specified vault exists, false otherwise
     * @param sDataVaultID ID of the vault
     * @return True indicates that the specified vault exists, false otherwise
     */
    public static boolean vaultExists(String sDataVaultID) {
        if (sDataVaultID == null)
            throw new DataVaultException("Invalid parameter", 4);
        synchronized (s_oLock) {
            checkContext();
            // The ID is URL-encoded so characters such as '/' or spaces stay inside one path
            // segment.
            String sURI = "content://com.sybase.dataprovider.datavaultprovider/existence/" + URLEncoder.encode(sDataVaultID);
            String sType = s_oContentResolver.getType(Uri.parse(sURI));
            // A null type means no provider answered for this URI; it is reported as code 100.
            if (sType == null)
                throw new DataVaultException("Content provider not installed", 100); 
            // The provider signals existence by a type string starting with '1'.
            if (sType.charAt(0) == '1')
                return true;
            return false;
        }
    }

    /**
     * Changes vault password
     * @param sNewPassword New password to use
     * @param sNewSalt New salt to use
     */
    public void changePassword(String sNewPassword, String sNewSalt) {
        checkDeleted();
        synchronized (s_oLock) {
            checkUnlocked();
            // The new password is validated before anything is touched, so a rejected password
            // changes nothing.
            checkPasswordCompatibility(sNewPassword, sNewSalt, false);
            // oOldKey is kept to decrypt names and values; from here on m_oCurrentKey is the new
            // key.
            SecretKey oOldKey = m_oCurrentKey;
            m_oCurrentKey = getAESKeyForVault(sNewPassword, sNewSalt, m_sDataVaultID);
            // Get list of item keys
            checkContext();
            // All hash keys are collected before rewriting. Rewritten rows get new keys and could
            // otherwise be revisited while the cursor is open.
            Vector<String> arlKeys = new Vector<String>();
            Cursor cur = s_oContentResolver.query(DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[]{"item_key"}, "vault_id = ? and is_config <> 1",
                    new String[]{m_sDataVaultID}, null);
            try {
                boolean bMoved = cur.moveToFirst();
                while (bMoved) {
                    arlKeys.add(cur.getString(0));
                    bMoved = cur.moveToNext();
                }
            } finally {
                cur.close();
            }
            // Re-key all items
            for (int iKey = 0; iKey < arlKeys.size(); iKey++) {
                String sHashKey = arlKeys.elementAt(iKey);
                // The plain name is recovered from the old hash key so it can be re-encrypted with
                // the new key.
                String sUnencryptedKey = decodeString(decrypt(hashKeyToByteArray(sHashKey), oOldKey));
                byte[] abData = null;
                int iType = 0;
                cur = s_oContentResolver.query(DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[]{"item_value", "is_config"}, "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[]{m_sDataVaultID, sHashKey}, null);
                try {
                    if (cur.moveToFirst()) {
                        abData = cur.getBlob(0);
                        iType = cur.getInt(1);
                    }
                } finally {
                    cur.close();
                }
                // The old row is removed before inserting. Any row already at the new hash key is
                // removed too, so the insert does not duplicate it.
                s_oContentResolver.delete(DataProviderConstants.DATA_VAULT_CONTENT_URI, "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[]{m_sDataVaultID, sHashKey});
                if (abData != null) {
                    sHashKey = byteArrayToHashKey(encrypt(encodeString(sUnencryptedKey), m_oCurrentKey));
                    abData = encrypt(decrypt(abData, oOldKey), m_oCurrentKey);
                    s_oContentResolver.delete(DataProviderConstants.DATA_VAULT_CONTENT_URI, "vault_id = ? and item_key = ? and is_config <> 1",
                            new String[]{m_sDataVaultID, sHashKey});
                    ContentValues cv = new ContentValues();
                    cv.put("item_value", abData);
                    cv.put("vault_id", m_sDataVaultID);
                    cv.put("item_key", sHashKey);
                    // The item's type is carried over unchanged.
                    cv.put("is_config", iType);
                    if (ContentUris.parseId(s_oContentResolver.insert(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv)) == -1)
                        throw new DataVaultException("Error inserting row into DB", 7);
                }
            }

            // Re-key config values
            reKeyConfigValue("LastUnlockTime", oOldKey, m_oCurrentKey);
            // Every config name stored under the current key must be listed in this sequence, or
            // it becomes unreadable after the change. RetryCount, RetryLimit and the check value
            // use the retry key and need no re-keying.
            reKeyConfigValue("LockTimeout", oOldKey, m_oCurrentKey);
            reKeyConfigValue("PasswordTimeout", oOldKey, m_oCurrentKey);
            reKeyConfigValue("LastPasswordResetTime", oOldKey, m_oCurrentKey);
            reKeyConfigValue("VersionNumber", oOldKey, m_oCurrentKey);
            reKeyConfigValue("PasswordPolicyEnabled", oOldKey, m_oCurrentKey);
            reKeyConfigValue("DefaultPasswordAllowed", oOldKey, m_oCurrentKey);
            reKeyConfigValue("MinLength", oOldKey, m_oCurrentKey);
            reKeyConfigValue("HasDigits", oOldKey, m_oCurrentKey);
            reKeyConfigValue("HasUpper", oOldKey, m_oCurrentKey);
            reKeyConfigValue("HasLower", oOldKey, m_oCurrentKey);
            reKeyConfigValue("HasSpecial", oOldKey, m_oCurrentKey);
            reKeyConfigValue("MinUniqueChars", oOldKey, m_oCurrentKey);
            // Unlock accepts only a key that decrypts this value, so rewriting it switches which
            // password is accepted.
            m_oEncryptedPasswordCheckValue = encrypt(PASSWORD_CHECK_VALUE, m_oCurrentKey);
            setConfigBlob(byteArrayToHashKey(encrypt(encodeString("CheckValue"), m_oRetryKey)), m_oEncryptedPasswordCheckValue);
            // Both the inactivity period and the password expiry restart with the new password.
            setLastUnlockTime();
            setLastPasswordResetTime();
        }
    }

    /**
     * Changes vault password
     * @param sPassword Existing password to use
     * @param sSalt Existing salt to use
     * @param sNewPassword New password to use
     * @param sNewSalt New salt to use
     */
    public void changePassword(String sPassword, String sSalt, String sNewPassword, String sNewSalt) {
        // This unlocks without expiry and policy checks, so an expired or non-compliant password
        // can still be replaced.
        internalUnlock(sPassword, sSalt, false);
        changePassword(sNewPassword, sNewSalt);
    }

    /**
     * Delete the value of a name
     * @param sName The name to delete the value of
     */
    public void deleteValue(String sName) {
        checkDeleted();
        synchronized (s_oLock) {
            checkUnlocked();
            // A null value makes internalSetValue delete the row.
            setValue(sName, null);
        }
    }

    /**
     * Gets the names of all items in the data store
     * @return Array of names
     */
    public DVDataName[] getDataNames() {
        Vector<DVDataName> arlDataNames = new Vector<DVDataName>();
        checkDeleted();
        synchronized (s_oLock) {
            checkUnlocked();
            checkContext();
            Cursor cur = s_oContentResolver.query(DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[]{"item_key", "is_config"}, "vault_id = ? and is_config <> 1",
                    new String[]{m_sDataVaultID}, null);
            try {
                boolean bMoved = cur.moveToFirst();
                while (bMoved) {
                    // Names are recovered by decrypting the hash key; a null key yields an empty
                    // name.
                    String sKey = cur.getString(0);
                    DVDataName oDataName = new DVDataName();
                    oDataName.setName("");
                    if (sKey != null)
                        oDataName.setName(decodeString(decrypt(hashKeyToByteArray(sKey), m_oCurrentKey)));
                    // The type comes from is_config, so untyped items report 0.
                    oDataName.setType(cur.getInt(1));
                    arlDataNames.add(oDataName);
                    bMoved = cur.moveToNext();
                }
            } finally {
                cur.close();
            }
        }
        DVDataName[] astrKeys = new DVDataName[arlDataNames.size()];
        arlDataNames.toArray(astrKeys);
        return astrKeys;
    }

    /**
     * Obtains the time limit for the inactivity timeout. 0 indicates no time limit.
     * @return Timeout value
     */
    public int getLockTimeout() {
        checkDeleted();
        return (int)getConfigLong("LockTimeout", 0, m_oCurrentKey, true);
    }

    /**
     * Gets the current login password policy, if any, that is in place.
     * @return DVPasswordPolicy object, if none, object with default values
     */
    public DVPasswordPolicy getPasswordPolicy() {
        return internalGetPasswordPolicy(true);
    }

    /**
     * Gets the maximum number of consecutive unsuccessful password entry attempts
     * @return Maximum number of consecutive unsuccessful password retries that
     * can occur before vault is deleted. 0 indicates no retry limit.
     */
    public int getRetryLimit() {
        checkDeleted();
        return (int)getConfigLong("RetryLimit", 0, m_oRetryKey, true);
    }

    /**
     * Gets the string value of a name
     * @param sName The name to obtain the value of
     * @return String containing the value if it exists, null otherwise
     */
    public String getString(String sName) {
        return decodeString(internalGetValue(sName, 2));
    }

    /**
     * Gets the byte array value of a name
     * @param sName The name to obtain the value of
     * @return Byte array containing the value if it exists, null otherwise
     */
    public byte[] getValue(String sName) {
        return internalGetValue(sName, 3);
    }

    /**
     * True if default password is being used, false otherwise
     * @return True if default password is being used, false otherwise
     */
    public boolean isDefaultPasswordUsed() {
        checkDeleted();
        synchronized (s_oLock) {
            // Tests whether the key from the computed default password and salt decrypts the check
            // value.
            return isKeyValid(getAESKeyForVault(null, null, m_sDataVaultID));
        }
    }

    /**
     * Checks to see if a vault is locked
     * @return True if vault is locked, false otherwise
     */
    public boolean isLocked() {
        checkDeleted();
        synchronized (s_oLock) {
            if (m_oCurrentKey != null) {
                // Compares against the check value held by this instance. A mismatch clears the
                // key and reports changed credentials with code 8.
                if (!isKeyValid(m_oCurrentKey)) {
                    m_oCurrentKey = null;
                    throw new DataVaultException("Credentials have changed. Vault is now locked.", 8);
                }
                // An elapsed inactivity timeout locks the vault here, on access, rather than on a
                // timer.
                if (hasTimeoutElapsed()) {
                    lock();
                    return true;
                }
                else
                    return false;
            }
            return true;
        }
    }

    /**
     * Locks the vault
     */
    public void lock() {
        // Only the key held in memory is dropped; stored data and retry state stay as they are.
        checkDeleted();
        synchronized (s_oLock) {
            m_oCurrentKey = null;
        }
    }

    /**
     * Restarts the current period of inactivity by updating the last time of activity
     * to the current time.
     */
    public void resetLockTimeout() {
        checkDeleted();
        synchronized (s_oLock) {
            checkUnlocked();
            setLastUnlockTime();
        }
    }

    /**
     * Sets the amount of inactivity time that can pass before the vault locks. The
     * value set should be specified in seconds.
     * @param iValue Amount of inactivity time before vault locks. 0 indicates no limit.
     */
    public void setLockTimeout(int iValue) {
        checkDeleted();
        if (iValue < 0)
            throw new DataVaultException("Numeric argument may not be negative", 4);
        checkUnlocked();
        setConfigLong("LockTimeout", iValue, m_oCurrentKey);
    }

    /**
     * Sets the password policy
     * @param oPasswordPolicy Password policy to set. Null sets a policy with default values.
     */
    public void setPasswordPolicy(DVPasswordPolicy oPasswordPolicy) {
        checkDeleted();
        synchronized (s_oLock) {
            checkUnlocked();
            if (oPasswordPolicy == null)
                oPasswordPolicy = new DVPasswordPolicy();
            // All values are validated before any is written, so a rejected policy leaves the
            // stored one unchanged.
            if (oPasswordPolicy.getMinLength() < 0)
                throw new DataVaultException("Numeric argument may not be negative", 4);
            if (oPasswordPolicy.getExpirationDays() < 0)
                throw new DataVaultException("Numeric argument may not be negative", 4);
            if (oPasswordPolicy.getMinUniqueChars() < 0)
                throw new DataVaultException("Numeric argument may not be negative", 4);
            if (oPasswordPolicy.getLockTimeout() < 0)
                throw new DataVaultException("Numeric argument may not be negative", 4);
            if (oPasswordPolicy.getRetryLimit() < 0)
                throw new DataVaultException("Numeric argument may not be negative", 4);
            setConfigBool("DefaultPasswordAllowed", oPasswordPolicy.getIsDefaultPasswordAllowed(), m_oCurrentKey);
            setConfigLong("MinLength", oPasswordPolicy.getMinLength(), m_oCurrentKey);
            setConfigBool("HasDigits", oPasswordPolicy.getHasDigits(), m_oCurrentKey);
            setConfigBool("HasUpper", oPasswordPolicy.getHasUpper(), m_oCurrentKey);
            setConfigBool("HasLower", oPasswordPolicy.getHasLower(), m_oCurrentKey);
            setConfigBool("HasSpecial", oPasswordPolicy.getHasSpecial(), m_oCurrentKey);
            setConfigLong("PasswordTimeout", oPasswordPolicy.getExpirationDays(), m_oCurrentKey);
            setConfigLong("MinUniqueChars", oPasswordPolicy.getMinUniqueChars(), m_oCurrentKey);
            setConfigLong("LockTimeout", oPasswordPolicy.getLockTimeout(), m_oCurrentKey);
            setConfigLong("RetryLimit", oPasswordPolicy.getRetryLimit(), m_oRetryKey);
            // Locking after storing the policy makes the next unlock check the password against
            // it.
            lock();
        }
    }

    /**
     * Sets the maximum number of consecutive unsuccessful password entry attempts
     * @param iValue Maximum number of consecutive unsuccessful password retries that
     * can occur before vault is deleted. 0 indicates no retry limit.
     */
    public void setRetryLimit(int iValue) {
        checkDeleted();
        if (iValue < 0)
            throw new DataVaultException("Numeric argument may not be negative", 4);
        checkUnlocked();
        setConfigLong("RetryLimit", iValue, m_oRetryKey);
    }

    /**
     * Sets the string value of a name
     * @param sName The name to set the value of
     * @param sValue The string containing the value to set
     */
    public void setString(String sName, String sValue) {
        // If vault supports typing, set the type as well
        if (getVersionNumber() > 0)
            internalSetValue(sName, encodeString(sValue), 2);
        else
            internalSetValue(sName, encodeString(sValue), 0);
    }

    /**
     * Sets the byte array value of a name
     * @param sName The name to set the value of
     * @param abValue The byte array containing the value to set
     */
    public void setValue(String sName, byte[] abValue) {
        // If vault supports typing, set the type as well
        if (getVersionNumber() > 0)
            internalSetValue(sName, abValue, 3);
        else
            internalSetValue(sName, abValue, 0);
    }

    /**
     * Wrapper function for testing. Allows access to private functions
     */
    long testWrapperFunction(int iFunction, long lArg) {
        // Selector 1 stores lArg as the last reset time, 2 returns it, and 3 sets version 0. Every
        // other path returns 0.
        if (iFunction == 1)
            setConfigLong("LastPasswordResetTime", lArg, m_oCurrentKey);
        else if (iFunction == 2)
            return getLastPasswordResetTime();
        else if (iFunction == 3)
            setVersionNumber(0);
        return 0;
    }

    /**
     * Unlocks the vault using supplied password.
     * @param sPassword The password to use. The password can be null to
     *        indicate that the default password is to be tried.
     * @param sSalt The salt to use. Pass null or empty to use the default salt.
     * @exception DataVaultException is thrown for incorrect password
     * or salt. After too many consecutive password retries the vault is deleted.
     */
    public void unlock(String sPassword, String sSalt) {
        // Passing true applies expiry and policy checks once the password is accepted.
        internalUnlock(sPassword, sSalt, true);
    }
}
