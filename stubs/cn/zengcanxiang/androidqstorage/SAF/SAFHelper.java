// Stand-in for the outside storage-access library (cn.zengcanxiang.androidqstorage): the document
// picker and the persistable grant, written from their callers.
package cn.zengcanxiang.androidqstorage.SAF;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class SAFHelper {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    /**
     * Takes a persistable read grant on uri; false when the system refuses it.
     */
    public static boolean requestUriPersistablePermission(AppCompatActivity activity, Uri uri) {
        try {
            activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Opens the system document picker for mimeType. The picked Uri goes to success() as a
     * one-item list; a cancelled pick calls fail(). The one-shot registration is removed once the
     * result has arrived.
     */
    @SuppressWarnings("unchecked")
    public static void openSafActivity(AppCompatActivity activity, String mimeType, ResultCallBack callBack) {
        String key = "androidqstorage_saf_" + NEXT_KEY.getAndIncrement();
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(key, new ActivityResultContracts.OpenDocument(), uri -> {
            launcher[0].unregister();
            if (uri != null) {
                callBack.success(Collections.singletonList(uri));
            } else {
                callBack.fail();
            }
        });
        launcher[0].launch(new String[]{mimeType});
    }
}
