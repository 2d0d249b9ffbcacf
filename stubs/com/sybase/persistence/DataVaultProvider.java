/*
 * Stand-in for the data vault content provider of the data provider app (package
 * com.sybase.dataprovider, authority com.sybase.dataprovider.datavaultprovider), which cannot be
 * had. It keeps the rows in this library's PrivateVaultDatabase; tests register it under that
 * authority. getType answers the existence question of SharedDataVault.vaultExists.
 */
package com.sybase.persistence;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DataVaultProvider extends ContentProvider {
    private static final String EXISTENCE_PATH = "/existence/";

    private SQLiteDatabase getDb() {
        return PrivateVaultDatabase.getInstance( getContext() ).getDb();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
        return getDb().query( PrivateVaultDatabase.TABLE_DATA_VAULT, projection, selection, selectionArgs, null, null, sortOrder );
    }

    @Override
    public Uri insert( Uri uri, ContentValues values ) {
        return ContentUris.withAppendedId( uri, getDb().insert( PrivateVaultDatabase.TABLE_DATA_VAULT, null, values ) );
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
        return getDb().update( PrivateVaultDatabase.TABLE_DATA_VAULT, values, selection, selectionArgs );
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs ) {
        return getDb().delete( PrivateVaultDatabase.TABLE_DATA_VAULT, selection, selectionArgs );
    }

    /**
     * For content://.../existence/{URL-encoded vault id} returns "1" when the vault has rows,
     * "0" otherwise.
     */
    @Override
    public String getType( Uri uri ) {
        String sPath = uri.getEncodedPath();
        if ( sPath == null || !sPath.startsWith( EXISTENCE_PATH ) )
            return null;
        try {
            String sVaultID = URLDecoder.decode( sPath.substring( EXISTENCE_PATH.length() ), "UTF-8" );
            long lRows = DatabaseUtils.queryNumEntries( getDb(), PrivateVaultDatabase.TABLE_DATA_VAULT, "vault_id = ?", new String[]{ sVaultID } );
            return lRows > 0 ? "1" : "0";
        } catch ( UnsupportedEncodingException e ) {
            return null;
        }
    }
}
