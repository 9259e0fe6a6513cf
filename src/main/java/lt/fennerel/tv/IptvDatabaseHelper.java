/*
 * Keeps string settings in a Settings table of an SQLite file that starts as a copy of the bundled
 * local.db asset. Constructing the helper calls openDatabase, which copies the asset to
 * filesDir/databases/IPTV.db when that file is missing and then opens it read-write into a static
 * handle. readSetting, saveSetting and the two delete methods all use that handle instead of
 * SQLiteOpenHelper's own getters, so it is shared by every instance, and getInstance keeps one
 * instance built on the application context.
 */
package lt.fennerel.tv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IptvDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "IPTV.db";

    private static final int DATABASE_VERSION = 1;
    /**
     * Created lazily under the class lock in getInstance; volatile makes the written reference
     * visible to other threads.
     */
    private static volatile IptvDatabaseHelper instance = null;
    /**
     * One handle for all instances: each constructor call reopens the file and overwrites it,
     * including calls that bypass getInstance.
     */
    private static SQLiteDatabase database = null;
    Context context = null;

    public IptvDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The asset copy and the open happen on whichever thread first builds the helper.
        openDatabase();
    }

    public static synchronized IptvDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IptvDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }


    public void copyDatabaseFromAssets() {
        File outputDatabaseFile = null;
        boolean copied = false;
        try {
            Logger2.debug("DATABASE CREATION");

            File databaseFolder = new File(context.getFilesDir() + "/databases/", "");
            // The result is ignored; a folder that already exists is fine.
            databaseFolder.mkdirs();
            outputDatabaseFile = new File(context.getFilesDir() + "/databases/", DATABASE_NAME);
            // Returns false if the file already exists, which is harmless because FileOutputStream
            // truncates it before the copy.
            outputDatabaseFile.createNewFile();

            // Both streams are closed however the copy ends.
            try (InputStream myInput = context.getAssets().open("local.db");
                 OutputStream myOutput = new FileOutputStream(outputDatabaseFile)) {
                byte[] buffer = new byte[1024];
                int length;
                // read blocks until at least one byte arrives or returns -1 at end of stream, so
                // the loop ends only when the asset is fully read.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
            }
            copied = true;
            Logger2.debug("Database CREATED");
        } catch (FileNotFoundException fnfe) {
            Logger2.wtf("File Not found Exception occurred while trying to copy to local db:" +
                    fnfe.getLocalizedMessage());
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            Logger2.wtf("I/O error occurred while trying to copy to local db:" + ioe.getLocalizedMessage());
            ioe.printStackTrace();
        } catch (NullPointerException npe) {
            Logger2.wtf("Null pointer exception while trying to copy to local db:" + npe.getLocalizedMessage());
            npe.printStackTrace();
        } catch (SecurityException ex) {
            Logger2.wtf("Security exception while trying to copy to local db:" + ex.getLocalizedMessage());
            ex.printStackTrace();
        } catch (Throwable throwable) {
            Logger2.wtf("Some other kind of Throwable exception occurred while copying to local db:" +
                    throwable.getLocalizedMessage());
            throwable.printStackTrace();
        } finally {
            // A failed copy leaves no partial file behind, so the next open copies the asset again.
            if (!copied && outputDatabaseFile != null) {
                outputDatabaseFile.delete();
            }
        }
    }


    public void deleteSettingsByKeys(String[] keys) {
        try {
            // The clause has one placeholder, so only a single-element keys array deletes
            // anything; a longer array or a null database throws inside the try and is only
            // logged.
            String whereClause = "key = ?";
            database.delete("Settings", whereClause, keys);
        } catch (Exception e) {
            Logger2.wtf("delete Settings failed, DB exception:" + e.getMessage());
        }
    }

    public void deleteAllSettings() {
        try {
            // A null where clause removes every row of Settings.
            database.delete("Settings", null, null);
        } catch (Exception e) {
            Logger2.wtf("delete Settings failed, DB exception:" + e.getMessage());
        }
    }

    public synchronized void openDatabase() {
        try {

            Logger2.debug("Trying to open database");
            File databaseFile = new File(context.getFilesDir() + "/databases/", DATABASE_NAME);
            // Only a missing file triggers the copy; an existing file is opened as is and never
            // refreshed from the asset.
            if (!databaseFile.exists()) {
                copyDatabaseFromAssets();
            }

            // No create flag is passed, so the file must already exist. If opening fails, database
            // keeps its earlier value, which is null the first time; reads then find nothing and
            // saves are skipped.
            database = SQLiteDatabase.openDatabase(context.getFilesDir() + "/databases/" + DATABASE_NAME,
                    null, SQLiteDatabase.OPEN_READWRITE);

        } catch (NullPointerException npe) {
            Logger2.wtf("Null pointer exception while trying to open the database:" + npe.getLocalizedMessage());
            npe.printStackTrace();
        } catch (SQLiteException sqe) {
            Logger2.wtf("SQlite exception while trying to open the database:" + sqe.getLocalizedMessage());
            sqe.printStackTrace();
        } catch (SecurityException ex) {
            Logger2.wtf("Security exception while trying to open the database and checking if the file already exists:"
                    + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }


    /**
     * The database is opened directly, not through getReadableDatabase or getWritableDatabase, so
     * these callbacks run only if those getters are called, and then they only log.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.debug("onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug("onUpgrade");

    }


    public String readSetting(String key) {
        String result = null;
        String table = "Settings";
        String[] columns = {"key", "value"};
        String whereClause = "key=? ";
        String[] whereArgs = {key };

        // Without an open database nothing is stored. The query runs outside the try block, so its
        // failures reach the caller.
        if (database == null) {
            return null;
        }
        Cursor cursor = database.query(table, columns, whereClause, whereArgs, null, null, null);
        String value = null;
        try {
            // If several rows match, each overwrites value and the last one read is returned; no
            // match leaves null.
            while (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
            result = value;
        } catch (Exception e) {
            Logger2.wtf("Exception in readSettingFromDB:" + e.getLocalizedMessage());
        }
        cursor.close();
        return result;
    }

    public void saveSetting(String key, String value) {
        if (database == null) {
            Logger2.wtf("saveSettingToDB skipped, the database is not open");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // replace does INSERT OR REPLACE: a clash on a unique column of Settings swaps out the
            // old row, otherwise a new row is added.
            database.replace("Settings",null,values);
        } catch (SQLException e) {
            Logger2.wtf("Exception in saveSettingToDB:" + e.getLocalizedMessage());
        }

    }

}
