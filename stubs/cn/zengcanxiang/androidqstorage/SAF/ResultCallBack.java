// Stand-in for the outside storage-access library (cn.zengcanxiang.androidqstorage): the picker
// result callback, written from its caller.
package cn.zengcanxiang.androidqstorage.SAF;

import android.net.Uri;

import java.util.List;

public interface ResultCallBack {

    void success(List<Uri> data);

    void fail();
}
