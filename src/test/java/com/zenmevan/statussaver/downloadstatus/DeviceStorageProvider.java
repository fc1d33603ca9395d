/*
 * Registers a test content provider under the external storage documents authority. It maps each
 * document id onto a file under the shadowed external storage directory by dropping the primary:
 * prefix. A query on a children Uri returns one row per directory entry, and any other query
 * returns one row for the document itself. openFile opens the mapped file for reading, and only
 * the document id, display name and MIME type columns get values.
 */
package com.zenmevan.statussaver.downloadstatus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's part, which Robolectric lacks: the system storage provider, serving the external
 * storage as document-tree Uris with ids such as "primary:WhatsApp/Media/.Statuses/a.jpg".
 */
public class DeviceStorageProvider extends ContentProvider {

    static void register() {
        Robolectric.setupContentProvider(DeviceStorageProvider.class, "com.android.externalstorage.documents");
    }

    private static File file(Uri uri) {
        // The first eight characters are cut without being checked, so every id must start with
        // primary:. For example, primary:WhatsApp/Media/.Statuses/a.jpg maps to
        // WhatsApp/Media/.Statuses/a.jpg under external storage.
        return new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri).substring("primary:".length()));
    }

    private static void addRow(MatrixCursor cursor, String[] projection, String documentId, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : projection) {
            if (Document.COLUMN_DOCUMENT_ID.equals(column)) {
                row.add(documentId);
            } else if (Document.COLUMN_DISPLAY_NAME.equals(column)) {
                row.add(file.getName());
            } else if (Document.COLUMN_MIME_TYPE.equals(column)) {
                // Directories get the document directory type, so callers can tell folders from
                // files; every file is reported as application/octet-stream.
                row.add(file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            } else {
                // Any other requested column, such as size or last modified, is null.
                row.add(null);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String documentId = DocumentsContract.getDocumentId(uri);
        File file = file(uri);
        // A child Uri ends in /children, and each child id is the parent id plus / and the name. A
        // missing or unreadable directory gives an empty cursor.
        if (uri.getPath().endsWith("/children")) {
            String[] names = file.list();
            for (int i = 0; names != null && i < names.length; i++) {
                addRow(cursor, projection, documentId + "/" + names[i], new File(file, names[i]));
            }
        } else {
            addRow(cursor, projection, documentId, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored; files are always opened read-only.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
