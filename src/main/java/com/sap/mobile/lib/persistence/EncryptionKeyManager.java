package com.sap.mobile.lib.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;
import net.sqlcipher.database.SQLiteDatabase;

public class EncryptionKeyManager {

	/**
	 * Holds the key for the whole process; it is null until getEncryptionKey or setEncryptionKey
	 * runs, and it is never written to storage here.
	 */
	protected static String encryptionKey = null;

	/**
	 * Method to check whether the current EncryptionKey opens the underlying
	 * Database. On success the test key becomes the current EncryptionKey
	 */
	@SneakyThrows
	private static boolean checkDataBase( String strOpenHelper, String testKey )
	{
		SQLiteDatabase checkDB = null;
		boolean bCheck = false;
		if ( encryptionKey == null )
		{
			throw new PersistenceException( "key is null" );
		}

		// The database is opened with the current key, not with testKey, so testKey takes over
		// only after the current key has opened the file.
		checkDB = SQLiteDatabase.openDatabase( strOpenHelper, encryptionKey,
				null, SQLiteDatabase.CREATE_IF_NECESSARY );

		if ( checkDB != null )
		{
			checkDB.close();
			bCheck = true;
			encryptionKey = testKey;
		}

		return bCheck;
	}

	/**
	 * Method for generating Key using PBKDF2 Algorithm
	 */
	protected static String generateKey( String userpin )
	{
		byte[] salt;
		// A new random 8-byte salt is drawn on every call and not stored, so the same pin yields a
		// different key each time and the key cannot be derived again later.
		salt = new byte[8];
		SecureRandom random = new SecureRandom();
		random.nextBytes(salt);
		String hashvalstr = "";
		try {
		    // PBKDF2 with SHA-1 as the hashing algorithm
		    String algorithm = "PBKDF2WithHmacSHA1";
		    // 256 bits gives a 32-byte key, which Base64 turns into a 44-character string ending
		    // in "=" plus a trailing newline from the default flags.
		    int derivedKeyLength = 256;
		    int iterations = 1024;

		    KeySpec spec = new PBEKeySpec(userpin.toCharArray(), salt, iterations, derivedKeyLength);
		    SecretKeyFactory f = SecretKeyFactory.getInstance(algorithm);

		    byte[] hash = f.generateSecret(spec).getEncoded();
		    // hash is the AES key as a byte array
		    SecretKey sk = new SecretKeySpec(hash, "AES");
		    // sk is the AES key
		    byte[] hashval = sk.getEncoded();
		    hashvalstr = Base64.encodeToString(hashval,0);
		    
		} catch (NoSuchAlgorithmException e1) {
		    e1.printStackTrace();
		} catch (InvalidKeySpecException e) {
		    e.printStackTrace();
		}
		
		// An empty string is returned if the algorithm or key spec is not available.
		return hashvalstr;
	}

	/**
	 * Method to Generate a 256 bit(AES) Key for Database encryption, or to
	 * return the current Key once it has been generated
	 */
	@SneakyThrows
	public static String getEncryptionKey( Context context )
	{
		SQLiteDatabase sqlCipherObject = null;
		// The preference flag records only that a key was made once; after a process restart the
		// static key is null and the caller must supply it through setEncryptionKey.
		if ( context.getSharedPreferences( "SQLCipher", Context.MODE_PRIVATE ).getBoolean( "KeyAlreadyGenerated", false ) )
		{
			if ( encryptionKey == null )
			{
				throw new PersistenceException(
						"Encryption key is null, set the Encryption Key with the  API EncryptionkeyManager.setEncryptionKey " );
			}
			else
			{
				return encryptionKey; // Key has already been generated and
										// saved...
			}
		}
		else
		{
			encryptionKey = generateKey( "RESTSDKCACHE" );
			// The instance is not kept; it is built only for what its constructor does before the
			// database file is opened.
			new PersistenceManagerImpl(context,null);
			try
			{
				String filepath = context.getDatabasePath(SQLQueries.DATABASE_NAME).getPath();
				File file = new File(filepath);
				
				// The databases folder may not exist on a fresh install, and opening a file there
				// would fail without it.
				if(!file.getParentFile().exists())
				{
					if(!file.getParentFile().mkdirs())
					{
						throw new PersistenceException("Unable to created directories.");
					}
				}
				sqlCipherObject = SQLiteDatabase.openOrCreateDatabase(
						filepath, encryptionKey, null);
			}
			catch ( Exception e )
			{
				throw new PersistenceException( e.getMessage() );
			}
			// The flag is set only after the database has opened with the new key, so a failed
			// open leaves the flag false and the next call tries again.
			setPref( "KeyAlreadyGenerated", true, context );
			sqlCipherObject.close();
			return encryptionKey;
		}

	}

	/**
	 * Method to set the Custom Encryption Key(256 bit) after the initial key
	 * generation
	 * 
	 * @throws PersistenceException
	 */
	public static void setEncryptionKey(String Key, Context context) throws PersistenceException
	{		
		if ( !context.getSharedPreferences( "SQLCipher", Context.MODE_PRIVATE ).getBoolean( "KeyAlreadyGenerated", false ) )
		{
			// A custom key is accepted only after a first generation, and it is not checked
			// against the database here.
			throw new PersistenceException( "Key is not generated ,Do call getEncryptionKey API to Generate Key" );
		}
		encryptionKey = Key;
	}

	/**
	 * This method resets the Encryption Key. Once the RESET Key is called then
	 * existing data in database will be lost
	 */
	public static String resetEncryptionKey(Context context )
	{
		// The file is deleted before the flag is cleared, so the next getEncryptionKey call builds
		// a new database under a new key and the old data cannot be read.
		context.deleteDatabase(SQLQueries.DATABASE_NAME);
		setPref( "KeyAlreadyGenerated", false, context );
		return getEncryptionKey( context );
	}



	/*
	 * This method sets preference
	 * 
	 * @param key Key Name
	 * 
	 * @param value Value
	 * 
	 * @param context Context
	 */
	private static void setPref( String key, boolean value, Context context )
	{
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences( "SQLCipher", Context.MODE_PRIVATE );
		editor = settings.edit();

		editor.putBoolean( key, value );
		
		// commit writes synchronously, so the flag is on disk before the key is handed back.
		editor.commit();
	}



}
