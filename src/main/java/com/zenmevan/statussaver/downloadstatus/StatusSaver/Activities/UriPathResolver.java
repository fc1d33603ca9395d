package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a content, document or file Uri into a file path; null when no path can be found.
 */
public class UriPathResolver {

    /**
     * A file Uri gives its own path; any other Uri is looked up in the MediaStore _data column.
     */
    public static String getPathLegacy(Context context, Uri uri) {
        // Matched without regard to case, so "FILE" also counts; such a Uri needs no lookup.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The cursor is closed on every path; a null cursor from the resolver gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException when the provider has no _data column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }

    /**
     * Before KitKat there are no document Uris, so the MediaStore lookup is all there is.
     */
    public static String getPathPreKitKat(Context context, Uri uri) {
        return getPathLegacy(context, uri);
    }

    /**
     * A document of the external storage provider has an id such as "primary:WhatsApp/x.jpg",
     * which names a file under the primary external storage; other Uris go to getPathLegacy.
     */
    public static String getPathModern(Context context, Uri uri) {
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Limit 2 keeps later colons in the path: "primary:a:b.jpg" gives "primary" and
            // "a:b.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // An id with no colon, or on another volume, gives null; such Uris never reach
            // getPathLegacy.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        return getPathLegacy(context, uri);
    }
}
