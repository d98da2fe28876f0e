/*
 * Wraps one SQLite table of name/value text pairs that holds the game's settings and progress.
 * open() must be called before any other method, because it creates the helper and the writable
 * database that every query and update uses; close() releases it. Rows are reached either by _id
 * or by name. Name is not unique, so a lookup by name can match several rows.
 */
package bera.lee.cards.package1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库操作工具
 *
 */
public class DbAdapter {

    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";
    public static final String KEY_ROWID = "_id";
    private static final String TAG = "MemoryCardDbAdapter";
    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "beramc";
    /**
     * Raising this makes onUpgrade run, which drops the table and recreates it, so every stored
     * value is lost.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * name and value are both text columns, so numbers such as level counts are written and parsed
     * as strings.
     */
    private static final String DATABASE_CREATE =
            "create table beramc (_id integer primary key autoincrement, "
                    + "name text not null, value text not null);";
    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * May run DatabaseHelper.onCreate or onUpgrade. Returns this, so construction and opening can
     * be chained.
     */
    public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database behind mDb, so open() must be called again before the adapter can be
     * used.
     */
    public void close() {
        mDbHelper.close();
    }


    /**
     * Always inserts a new row, even if the name already exists. Returns the new row id, or -1 if
     * SQLite reports an error.
     */
    public long createScore(String name, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_VALUE, value);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }


    /**
     * True only when a row with that id was removed.
     */
    public boolean deleteNote(long rowId) {

        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllNotes() {

        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_NAME,
                KEY_VALUE
        }, null, null, null, null, null);
    }


    /**
     * The cursor is moved to its first row. When nothing matches, the cursor is empty and reading
     * a column throws, so callers check getCount first.
     */
    public Cursor fetchNote(long rowId) throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                KEY_NAME, KEY_VALUE
                        }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    /**
     * The name is passed as a bound argument. If a name appears more than once, the cursor starts
     * at whichever matching row SQLite returns first.
     */
    public Cursor fetchValue(String keyname) throws SQLException {
        Log.i("db", "" + mDb);
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                KEY_NAME, KEY_VALUE
                        }, KEY_NAME + "=?", new String[]{keyname},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Runs exactly the same query as fetchValue.
     */
    public Cursor fetchNowMaxPoint(String keyname) throws SQLException {
        Log.i("db", "" + mDb);
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                KEY_NAME, KEY_VALUE
                        }, KEY_NAME + "=?", new String[]{keyname},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    public boolean updateScore(long rowId, String value) {
        ContentValues args = new ContentValues();
        args.put(KEY_VALUE, value);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Changes every row with that name. Returns false when no row matched, and in that case no row
     * is created.
     */
    public boolean updateValue(String name, String value) {
        ContentValues args = new ContentValues();
        args.put(KEY_VALUE, value);

        return mDb.update(DATABASE_TABLE, args, KEY_NAME + "=?", new String[]{name}) > 0;
    }


    /**
     * Appends the rows point9 to point12 with fixed values. Nothing checks for existing rows, so a
     * second call adds duplicates.
     */
    public void add4Level() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, "point9");
        initialValues.put(KEY_VALUE, "60000");
        mDb.insert(DATABASE_TABLE, null, initialValues);
        // The same ContentValues is reused; each pair of puts overwrites both keys before the next
        // insert.
        initialValues.put(KEY_NAME, "point10");
        initialValues.put(KEY_VALUE, "160000");
        mDb.insert(DATABASE_TABLE, null, initialValues);

        initialValues.put(KEY_NAME, "point11");
        initialValues.put(KEY_VALUE, "160000");
        mDb.insert(DATABASE_TABLE, null, initialValues);

        initialValues.put(KEY_NAME, "point12");
        initialValues.put(KEY_VALUE, "160000");
        mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Same pattern for point13 to point16, also without a duplicate check.
     */
    public void add4Level2() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, "point13");
        initialValues.put(KEY_VALUE, "110000");
        mDb.insert(DATABASE_TABLE, null, initialValues);
        initialValues.put(KEY_NAME, "point14");
        initialValues.put(KEY_VALUE, "120000");
        mDb.insert(DATABASE_TABLE, null, initialValues);

        initialValues.put(KEY_NAME, "point15");
        initialValues.put(KEY_VALUE, "120000");
        mDb.insert(DATABASE_TABLE, null, initialValues);

        initialValues.put(KEY_NAME, "point16");
        initialValues.put(KEY_VALUE, "120000");
        mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Runs when the database is first created and again after onUpgrade. It then seeds the
            // rows openbgm and openmusic with the value 0.
            db.execSQL(DATABASE_CREATE);

            //开始init
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NAME, "openbgm");
            initialValues.put(KEY_VALUE, "0");

            db.insert(DATABASE_TABLE, null, initialValues);
            initialValues.put(KEY_NAME, "openmusic");
            initialValues.put(KEY_VALUE, "0");
            db.insert(DATABASE_TABLE, null, initialValues);

        }

        /**
         * Any upward version change discards all rows, including the values Main stores, and then
         * reseeds the table through onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
