// Stand-in for the TV provider that an Android TV host has (authority android.media.tv, not part of
// Robolectric): channels, preview programs and channel logos in SQLite. A logo is written by an
// insert of its bytes (column "logo") at the channel's logo URI and read by a query there.
// Register it under TvContract.AUTHORITY, e.g. Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY).
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.tv.TvContract;
import android.net.Uri;
import android.text.TextUtils;

public class TvProvider extends ContentProvider {
    private static final int CHANNELS = 1;
    private static final int CHANNEL = 2;
    private static final int CHANNEL_LOGO = 3;
    private static final int PREVIEW_PROGRAMS = 4;
    private static final int PREVIEW_PROGRAM = 5;

    /**
     * Only channel, channel logo and preview program URIs are matched, so program, watch-next and
     * recorded-program URIs throw IllegalArgumentException here, unlike the platform TV provider,
     * which serves them.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(TvContract.AUTHORITY, "channel", CHANNELS);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#", CHANNEL);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#/logo", CHANNEL_LOGO);
        MATCHER.addURI(TvContract.AUTHORITY, "preview_program", PREVIEW_PROGRAMS);
        MATCHER.addURI(TvContract.AUTHORITY, "preview_program/#", PREVIEW_PROGRAM);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "tv_provider.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
                        + " type TEXT, display_name TEXT, description TEXT, app_link_intent_uri TEXT,"
                        + " app_link_poster_art_uri TEXT, internal_provider_id TEXT, internal_provider_data BLOB,"
                        + " internal_provider_flag1 INTEGER, internal_provider_flag2 INTEGER,"
                        + " internal_provider_flag3 INTEGER, internal_provider_flag4 INTEGER,"
                        + " system_channel_key TEXT, browsable INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE preview_programs (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " channel_id INTEGER, type INTEGER, title TEXT, short_description TEXT, poster_art_uri TEXT,"
                        + " intent_uri TEXT, duration_millis INTEGER, internal_provider_id TEXT)");
                db.execSQL("CREATE TABLE channel_logos (channel_id INTEGER PRIMARY KEY, logo BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(int match) {
        switch (match) {
            case CHANNELS:
            case CHANNEL:
                return "channels";
            case PREVIEW_PROGRAMS:
            case PREVIEW_PROGRAM:
                return "preview_programs";
            case CHANNEL_LOGO:
                return "channel_logos";
            default:
                return null;
        }
    }

    private static String tableOf(Uri uri) {
        String table = table(MATCHER.match(uri));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private static boolean isItem(Uri uri) {
        int match = MATCHER.match(uri);
        return match == CHANNEL || match == PREVIEW_PROGRAM || match == CHANNEL_LOGO;
    }

    private static String idColumn(Uri uri) {
        return MATCHER.match(uri) == CHANNEL_LOGO ? "channel_id" : "_id";
    }

    private static String itemId(Uri uri) {
        return MATCHER.match(uri) == CHANNEL_LOGO ? uri.getPathSegments().get(1) : uri.getLastPathSegment();
    }

    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        String id = idColumn(uri) + "=?";
        return TextUtils.isEmpty(selection) ? id : "(" + selection + ") AND " + id;
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        if (!isItem(uri)) {
            return args;
        }
        int n = args == null ? 0 : args.length;
        String[] all = new String[n + 1];
        if (n > 0) {
            System.arraycopy(args, 0, all, 0, n);
        }
        all[n] = itemId(uri);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(tableOf(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /** Inserts a channel or a preview program, or replaces the logo of an existing channel. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Logo bytes are written by insert here and read back by query as a BLOB. The platform
        // provider instead moves them as streams through the file-open calls on the logo URI,
        // which this stub does not override.
        if (MATCHER.match(uri) == CHANNEL_LOGO) {
            return insertLogo(uri, values);
        }
        long id = helper.getWritableDatabase().insert(tableOf(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(tableOf(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(tableOf(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    /**
     * Every URI gives null here, unlike the platform provider, which returns a MIME type for each
     * URI it matches.
     */
    @Override
    public String getType(Uri uri) {
        return null; // MIME types are asked for by nothing here
    }

    private Uri insertLogo(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        row.put("channel_id", Long.parseLong(itemId(uri)));
        row.put("logo", values.getAsByteArray("logo"));
        return helper.getWritableDatabase().replace("channel_logos", null, row) < 0 ? null : uri;
    }
}
