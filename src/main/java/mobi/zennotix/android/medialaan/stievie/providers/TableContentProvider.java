/*
 * Base for content providers that each expose one SQLite table, named by getTableName. It opens a
 * writable database in onCreate and implements insert, update, delete and a plain query against
 * that table; each write notifies the request URI after a change. Subclasses supply getType,
 * override query and bulkInsert, and register their URI forms on the shared static matcher.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import mobi.zennotix.android.medialaan.stievie.database.StievieOpenHelper;

public abstract class TableContentProvider extends ContentProvider
{
    /**
     * Set in onCreate; every method below depends on it.
     */
    protected SQLiteDatabase database;

    @Override
    public boolean onCreate()
    {
        database = new StievieOpenHelper(getContext()).getWritableDatabase();
        // Creation reports success only when a database was obtained.
        return database != null;
    }

    protected abstract String getTableName();

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = 0;

        try
        {
            // replace removes any row whose key conflicts before inserting, so a repeated key
            // overwrites instead of failing, and it returns -1 on error.
            id = database.replace(getTableName(), null, values);
        } catch (SQLException e)
        {}

        // If record is added successfully
        if (id > 0)
        {
            // The new rowid is appended to the request URI, so contentUri with rowid 12 becomes
            // contentUri/12, while the unchanged request URI is the one notified.
            Uri insertedUri = ContentUris.withAppendedId(uri, id);
            Context context = getContext();

            if (context != null)
            {
                context.getContentResolver().notifyChange(uri, null);
            }

            return insertedUri;
        }

        // A failed replace or a swallowed SQLException leaves id at -1 or 0 and ends up here.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int updateCount = 0;

        try
        {
            // The selection applies to the whole table and the URI path does not narrow it; a
            // SQLException leaves the count at 0.
            updateCount = database.update(getTableName(), values, selection, selectionArgs);
        } catch (SQLException e)
        {}

        Context context = getContext();

        if (updateCount > 0 && context != null)
        {
            context.getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int deleteCount = 0;

        try
        {
            // Same pattern as update: the path is ignored, and an exception yields 0 with no
            // notification.
            deleteCount = database.delete(getTableName(), selection, selectionArgs);
        } catch (SQLException e)
        {}

        Context context = getContext();

        if (deleteCount > 0 && context != null)
        {
            context.getContentResolver().notifyChange(uri, null);
        }

        return deleteCount;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Plain single-table query that ignores the URI path.
        Cursor cursor = database.query(getTableName(), projection, selection, selectionArgs, null, null, sortOrder);
        Context context = getContext();

        if (context != null)
        {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * One matcher is shared by every subclass. Each subclass registers its own authority in a
     * static block, which runs when that class is first loaded, so codes need only be unique per
     * authority.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
}
