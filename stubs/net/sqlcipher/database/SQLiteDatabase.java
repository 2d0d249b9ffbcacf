/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. It does NOT encrypt: it hands
 * every call on to android.database.sqlite.SQLiteDatabase and ignores the password. Only the
 * members this project calls; platform SQL errors are rethrown as net.sqlcipher.SQLException.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

public class SQLiteDatabase
{
	public static final int	CREATE_IF_NECESSARY	= android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;
	public static final int	CONFLICT_REPLACE	= android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

	/** Creates cursors for queries; accepted for signature only, cursors come from the platform. */
	public interface CursorFactory
	{
	}

	private final android.database.sqlite.SQLiteDatabase	db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db)
	{
		this.db = db;
	}

	/** The platform SQLite needs no native libraries of its own. */
	public static void loadLibs(Context context)
	{
	}

	/**
	 * Any password opens the file here, whereas SQLCipher fails on a key the file was not written
	 * with.
	 */
	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags)
	{
		try
		{
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
		}
		catch (android.database.SQLException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory)
	{
		return openDatabase(path, password, factory, CREATE_IF_NECESSARY);
	}

	public void close()
	{
		db.close();
	}

	public void execSQL(String sql)
	{
		try
		{
			db.execSQL(sql);
		}
		catch (android.database.SQLException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public void rawExecSQL(String sql)
	{
		execSQL(sql);
	}

	public void beginTransaction()
	{
		db.beginTransaction();
	}

	public void setTransactionSuccessful()
	{
		db.setTransactionSuccessful();
	}

	public void endTransaction()
	{
		db.endTransaction();
	}

	public int delete(String table, String whereClause, String[] whereArgs)
	{
		try
		{
			return db.delete(table, whereClause, whereArgs);
		}
		catch (android.database.SQLException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		try
		{
			return db.rawQuery(sql, selectionArgs);
		}
		catch (android.database.SQLException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm)
	{
		try
		{
			return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
		}
		catch (android.database.SQLException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public long replace(String table, String nullColumnHack, ContentValues values)
	{
		return db.replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		try
		{
			return db.update(table, values, whereClause, whereArgs);
		}
		catch (android.database.SQLException e)
		{
			throw new SQLException(e.getMessage());
		}
	}
}
