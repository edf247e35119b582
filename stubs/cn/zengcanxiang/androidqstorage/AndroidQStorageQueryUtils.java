// Stand-in for the outside storage-access library (cn.zengcanxiang.androidqstorage): only the
// member the app calls, written from its caller.
package cn.zengcanxiang.androidqstorage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class AndroidQStorageQueryUtils {

    /**
     * A content Uri gives that column of the first row the resolver returns; a file Uri gives the
     * file's name; anything else gives null.
     */
    public static String queryFileName4Uri(Context context, Uri uri, String column) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(column);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            }
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme) && uri.getPath() != null) {
            return new File(uri.getPath()).getName();
        }
        return null;
    }
}
