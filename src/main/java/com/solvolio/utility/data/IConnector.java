/*
 * Declares a closeable database connector that takes query text plus variadic bind arguments;
 * CursorUtility's chunked string reader calls its executeScalar.
 */
package com.solvolio.utility.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Function;
import com.solvolio.utility.Scope;

import java.io.Closeable;

public interface IConnector extends Closeable
{
	Scope beginTransaction();
	void commitTransaction();
	Scope openConnection();
	Cursor executeReader(String query, Object... args);
	void executeNonQuery(String query, Object... args);
	<T> T executeScalar(String query, Function<Cursor, T> func, Object... args);
	int changes();
	/**
	 * Redeclared without a throws clause, so callers can close it without catching IOException.
	 */
	@Override
	void close();
	void setOwnsConnection(boolean ownsConnection);
	boolean getOwnsConnection();
	int getDebugTimeout();
	void setDebugTimeout(int value);
	SQLiteDatabase getConnection();
}
