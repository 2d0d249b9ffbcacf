/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper. It does NOT encrypt: it hands
 * on to android.database.sqlite.SQLiteOpenHelper and ignores the password. Only the members this
 * project calls.
 */
package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.SQLException;

public abstract class SQLiteOpenHelper
{
	private final android.database.sqlite.SQLiteOpenHelper	helper;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version)
		{
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db)
			{
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
			{
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public SQLiteDatabase getWritableDatabase(String password)
	{
		try
		{
			return new SQLiteDatabase(helper.getWritableDatabase());
		}
		catch (android.database.SQLException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public SQLiteDatabase getReadableDatabase(String password)
	{
		try
		{
			return new SQLiteDatabase(helper.getReadableDatabase());
		}
		catch (android.database.SQLException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public void close()
	{
		helper.close();
	}
}
