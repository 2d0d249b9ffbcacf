/*
 * Keeps one shared SQLite database, opened writable on the first getInstance call, with a single
 * table that stores each vault item as a blob keyed by vault id, item key and config flag. Callers
 * reach it through getInstance and getDb; release closes it and clears the singleton, so the next
 * getInstance reopens it.
 */
package com.sybase.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class PrivateVaultDatabase extends SQLiteOpenHelper {
    private Context m_oContext;

    private static PrivateVaultDatabase s_oInstance = null;
    private SQLiteDatabase m_oDb = null;

    static final int DATABASE_VERSION = 1;
    static final String DATABASE_NAME = "DataVault"; // not a table
    static final String TABLE_DATA_VAULT = "DATA_VAULT";

    private PrivateVaultDatabase( Context context ) {
        super( context, DATABASE_NAME, null, DATABASE_VERSION );
        m_oContext = context;
        m_oDb = getWritableDatabase();
    }

    /**
     * Only the first context is kept; later calls return the existing instance whatever context
     * they pass.
     */
    static synchronized PrivateVaultDatabase getInstance( Context context ) {
        if ( s_oInstance == null ) {
            s_oInstance = new PrivateVaultDatabase( context );
        }

        return s_oInstance;
    }

    /**
     * Must follow getInstance, since it closes the current instance's connection.
     */
    static synchronized void release() {
        s_oInstance.m_oDb.close();
        s_oInstance = null;
    }

    /**
     * Releases before deleting so the connection is closed.
     */
    void dropDB() {
        release();
        m_oContext.deleteDatabase( DATABASE_NAME );
    }

    SQLiteDatabase getDb() {
        return m_oDb;
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        // Because is_config is part of the key, one item key can exist once as config and once as
        // data in a vault.
        String[] strDDL = new String[] { // array of create table statements
            "create table " + TABLE_DATA_VAULT + "( "
                + "vault_id text, "
                + "item_key text, "
                + "is_config int, "
                + "item_value blob, "
                + "PRIMARY KEY ( vault_id,item_key,is_config ) )"
        };

        for ( String oStrDDL : strDDL ) {
            db.execSQL( oStrDDL );
        }
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        // The schema is left unchanged on a version change; only a warning is logged.
        Log.w( "Upgrade", "Upgrading database from version " + oldVersion + " to " + newVersion );
    }
}
