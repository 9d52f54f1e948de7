/*
 * Shares one SQLiteDatabase from an open helper among many connectors by counting references.
 * createConnector and openConnection each add a reference and open the database when the count
 * goes from 0 to 1; closing a connector or running the openConnection scope's Runnable drops one,
 * and the database closes when the count reaches 0. The count and the database field change only
 * under m_connectionLock, but the query methods read m_database without the lock, so they need a
 * live reference. Provider close forces the count to zero and closes both the database and the
 * helper.
 */
package com.solvolio.digitallibrary;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.Scope;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;
import com.solvolio.utility.data.IConnectorProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectorProvider implements IConnectorProvider {
    /**
     * Turns bind arguments into strings for rawQuery while keeping null as null instead of the
     * text "null".
     */
    private static final Function<Object, String> TO_STRING_ALLOW_NULLS = new OurFunction<Object, String>() {
        @Override
        public String apply(Object input) {
            return input == null ? null : input.toString();
        }
    };
    private final OurSQLiteOpenHelper m_openHelper;
    /**
     * Live references; whenever it drops to 0, m_database is closed and set to null.
     */
    private int m_connectionCount;
    private final Object m_connectionLock;
    private SQLiteDatabase m_database;
    private final static String TAG = ConnectorProvider.class.getName();

    public ConnectorProvider(OurSQLiteOpenHelper openHelper) {
        m_openHelper = openHelper;
        m_connectionLock = new Object();
    }

    @Override
    public void close() {
        synchronized (m_connectionLock) {
            if (m_database != null) {
                // Connectors still open at this point keep pointing at a database that is about to
                // close; the count is then reset so their later close calls return early instead
                // of going negative.
                if (m_connectionCount != 0) {
                    Log.e(TAG, "Calling close and m_connectionCount=" + m_connectionCount);
                }

                m_connectionCount = 0;

                m_database.close();
                m_database = null;
            }
            m_openHelper.close();
        }
    }

    public String getDatabaseName() {
        return m_openHelper.getDatabaseName();
    }

    public IConnector createConnector() {
        incrementRef();

        return new IConnector() {
            @Override
            public void close() {
                // getAndSet lets each connector drop its reference only once, however many times
                // or from however many threads close is called.
                if (!m_closed.getAndSet(true)) {
                    decrementRef();
                }
            }

            @Override
            public Cursor executeReader(String strSql, Object... params) {
                String[] saParams;
                // With no parameters, null is passed to rawQuery rather than an empty array.
                if (params.length != 0) {
                    // The transform is a lazy view and toArray copies it out; for example, params
                    // (5, null, "x") become {"5", null, "x"}.
                    List<String> paramList = Lists.transform(Arrays.asList(params), ConnectorProvider.TO_STRING_ALLOW_NULLS);
                    saParams = paramList.toArray(new String[paramList.size()]);
                } else {
                    saParams = null;
                    Collections.emptyList();
                }
                return m_database.rawQuery(strSql, saParams);
            }

            @Override
            public <T> T executeScalar(String strSql, Function<Cursor, T> scalarFunction, Object... params) {
                List<String> paramList = Lists.transform(Arrays.asList(params), ConnectorProvider.TO_STRING_ALLOW_NULLS);
                String[] saParams = paramList.isEmpty() ? null : paramList.toArray(new String[paramList.size()]);
                Cursor cursor = m_database.rawQuery(strSql, saParams);
                try {
                    // The cursor is closed in finally even if scalarFunction throws.
                    return CursorUtility.toScalar(cursor, null, scalarFunction);
                } finally {
                    cursor.close();
                }
            }

            @Override
            public SQLiteDatabase getConnection() {
                return m_database;
            }

            // This and the next three members throw IllegalStateException on every call.
            @Override
            public boolean getOwnsConnection() {
                throw new IllegalStateException();
            }

            @Override
            public void setOwnsConnection(boolean value) {
                throw new IllegalStateException();
            }

            @Override
            public int getDebugTimeout() {
                throw new IllegalStateException();
            }

            @Override
            public void setDebugTimeout(int value) {
                throw new IllegalStateException();
            }

            @Override
            public Scope openConnection() {
                // Adds a reference of its own, separate from the connector's, so the database
                // stays open until both are released; the Runnable is not guarded by m_closed, so
                // every run of it drops one reference.
                incrementRef();

                return new Scope(new Runnable() {
                    @Override
                    public void run() {
                        closeConnection();
                    }
                });
            }

            @Override
            public Scope beginTransaction() {
                // Running the returned scope's Runnable ends the transaction, which commits only
                // if commitTransaction was called first and otherwise rolls back.
                m_database.beginTransaction();

                return new Scope(new Runnable() {
                    @Override
                    public void run() {
                        m_database.endTransaction();
                    }
                });
            }

            @Override
            public void commitTransaction() {
                m_database.setTransactionSuccessful();
            }

            @Override
            public int changes() {
                // SQLite's changes() gives the number of rows changed by the most recent insert,
                // update or delete on this connection; -1 means no row came back.
                Cursor cursor = m_database.rawQuery("select changes()", null);
                try {
                    if (!cursor.moveToFirst()) {
                        return -1;
                    } else {
                        return cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }

            @Override
            public void executeNonQuery(String strSql, Object... params) {
                // Bind arguments are passed to execSQL as objects, not turned into strings as the
                // reader methods do.
                m_database.execSQL(strSql, params);
            }

            private void closeConnection() {
                decrementRef();
            }

            AtomicBoolean m_closed = new AtomicBoolean(false);
        };
    }

    private void decrementRef() {
        synchronized (m_connectionLock) {
            // Extra releases, for example after close has reset the count, return here so the
            // count never goes below 0.
            if (m_connectionCount == 0) {
                return;
            }
            --m_connectionCount;
            if (m_connectionCount == 0) {
                m_database.close();
                m_database = null;
            }
        }
    }

    private void incrementRef() {
        synchronized (m_connectionLock) {
            // Opens the database on the first reference; if the helper returns null the method
            // throws before incrementing, so the count stays at 0.
            if (m_connectionCount == 0) {
                m_database = m_openHelper.getWritableDatabase();
                if (m_database == null) {
                    throw new IllegalStateException("Error opening database");
                }
            }
            ++m_connectionCount;
        }
    }
}
