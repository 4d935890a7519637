/*
 * Wraps one SQLite database file behind a single writable handle, with a message table and helpers
 * that build SQL from DBInfo descriptions. The constructor opens the file through DBHelper, which
 * creates the message table when the file is first made. insert, update, clear and find all share
 * that handle, so after close() the caller must call open() before using them again. rawQueryAsync
 * runs a query on a new thread and delivers the cursor through the Handler made in the
 * constructor. The no-argument clear() drops every reference, after which the other methods cannot
 * be used.
 */
package com.jalvadex.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

public class DB {

    /**
     * Version given to SQLiteOpenHelper; DBHelper.onCreate runs only when no file with this name
     * exists yet.
     */
    private static int _DB_VERSION = 1;

    public static String _DB_NAME = "mistako.db";

    private Context _context;

    private Handler handler;

    private SQLiteDatabase sqdb;

    private DBHelper helper;

    private DBListener dbListener;

    public DB(Context context) {
        _context = context;
        // Bound to the Looper of the constructing thread, so the constructor must run on a thread
        // that has one, and async results arrive on that thread.
        handler = new Handler();
        helper = new DBHelper(_context, _DB_NAME, null,
                _DB_VERSION);
        // Opens the file, or creates it on first run, immediately, so construction does disk work
        // on the calling thread.
        sqdb = helper.getWritableDatabase();
    }

    public void clear() {
        _context = null;
        sqdb = null;
        helper = null;
        handler = null;
        dbListener = null;
    }

    public void setDBListener(DBListener dbListener) {
        this.dbListener = dbListener;
    }

    /**
     * Enum constant names are concatenated verbatim as column names, so renaming a constant
     * renames its column; for example, Message.Text becomes the column "Text".
     */
    public static class Table {

        public static class Name {

            public static final String Message = "message";
        }

        public static enum Message {
            _id, Text, Date
        }
    }

    /* DB listener for async queries */
    public interface DBListener {
        /**
         * The receiver takes ownership of the cursor and must close it.
         */
        public void onDataFetchedSucessfully(int id, Cursor cursor);
    }

    public void open() {
        sqdb = helper.getWritableDatabase();
    }

    public void close() {
        sqdb.close();
    }

    public SQLiteDatabase getSqliteDB() {
        return sqdb;
    }

    /**
     * The query runs on a new thread. The cursor and the caller's identifier are delivered on the
     * handler's thread, so one listener can tell several queries apart. The listener is checked at
     * delivery time, not when the query is started; with none, the cursor is closed.
     */
    public void rawQueryAsync(final int queryIdentifier, final String query,
                              final String[] queryArgs) {

        new Thread() {
            @Override
            public void run() {

                // Runs on the background thread using the shared sqdb handle, which must still be
                // open at that point.
                final Cursor cursor = sqdb.rawQuery(query, queryArgs);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (dbListener != null)
                            dbListener.onDataFetchedSucessfully(queryIdentifier,
                                    cursor);
                        else
                            cursor.close();
                    }
                });
            }
        }.start();
    }

    /**
     * The where text is appended unescaped, and null deletes every row; for example, where "_id=3"
     * on the message table gives "delete from message where _id=3".
     */
    public void clear(DBInfo dbInfo, String where) {
        String sql = "delete from " + dbInfo.getTable()
                + (where == null ? "" : " where " + where);
        getSqliteDB().execSQL(sql);
    }

    public void insert(DBInfo dbInfo) {
        ContentValues values = new ContentValues();

        HashMap<String, String> map = dbInfo.getColumnValuesMap();
        // Each column and value pair is copied into ContentValues, so every value is stored as a
        // string.
        String[] columns = map.keySet().toArray(new String[0]);

        for (String key : columns)
            values.put(key, map.get(key));

        getSqliteDB().insert(dbInfo.getTable(), null, values);
    }

    public void update(DBInfo dbInfo, String whereClause, String[] whereValues) {
        ContentValues values = new ContentValues();

        HashMap<String, String> map = dbInfo.getColumnValuesMap();
        String[] columns = map.keySet().toArray(new String[0]);

        for (String key : columns)
            values.put(key, map.get(key));

        getSqliteDB().update(dbInfo.getTable(), values, whereClause, whereValues);
    }

    public ArrayList<DBInfo> find(DBInfo dbInfo, String sql, String[] args) {
        ArrayList<DBInfo> items = new ArrayList<DBInfo>();
        Cursor c = getSqliteDB().rawQuery(sql, args);

        // An empty result skips the loop and returns an empty list, and the cursor is still closed
        // below.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // The first row clones the template, and each later row clones the previous item;
                // every column is then overwritten from the current row.
                dbInfo = dbInfo.clone();

                String[] columns = c.getColumnNames();
                for (String column : columns)
                    dbInfo.mapValueOf(column, c.getString(c.getColumnIndex(column)));

                c.moveToNext();
                items.add(dbInfo);
            }
        }

        c.close();
        return items;
    }

    public ArrayList<DBInfo> find(DBInfo dbInfo, String whereClause,
                                  String[] whereValues, String extra) {
        // Builds "select * from <table>[ where <clause>][ <extra>]"; for example, whereClause
        // "Date > ?" with extra "order by _id desc" gives "select * from message where Date > ?
        // order by _id desc", with whereValues bound to the placeholders.
        String sql = "select * from " + dbInfo.getTable()
                + (whereClause == null ? "" : " where " + whereClause)
                + (extra == null ? "" : " " + extra);

        return find(dbInfo, sql, whereValues);
    }

    /**
     * Helper class for the SQLite db.
     *
     */
    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private void insertAnyInitialRecords(SQLiteDatabase db) {
        }

        private void createTables(SQLiteDatabase db) {
            // Exceptions are caught and printed, so opening still completes even if table creation
            // fails; "if not exists" turns a repeated run into a no-op.
            try {
                /*
                 * Enable foreign keys.
                 */
                db.execSQL("PRAGMA foreign_keys=ON;");

                /*
                 * create the message table.
                 */
                String table_message = " create table if not exists `"
                        + Table.Name.Message + "` (" + "`"
                        + Table.Message._id + "` integer primary key autoincrement, "
                        + "`" + Table.Message.Text + "` varchar(255), "
                        + "`" + Table.Message.Date + "` varchar(25))";

                db.execSQL(table_message);
                insertAnyInitialRecords(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
