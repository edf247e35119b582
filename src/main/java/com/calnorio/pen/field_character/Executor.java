/*
 * Enum singleton that repeats a message every 100 milliseconds on a background scheduler. On the
 * handler's thread, it calls the registered callback's deleteOnLongClick() when the message id
 * matches the delete container. setCallback() registers the receiver, start() begins the
 * repetition and stop() ends it.
 */
package com.calnorio.pen.field_character;

import android.os.Handler;
import android.os.Message;

import com.calnorio.pen.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 说明:开启定时器和关闭 - 清理数据 - 按住'清理'按钮通知界面更新
 */
public enum Executor {
    INSTANCE;
    private ScheduledExecutorService mScheduledExecutorService;
    private DrawViewLayout.IActionCallback mCallback;
    /**
     * The no-argument Handler binds to the Looper of the thread that first touches INSTANCE, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other id passed to start() is still delivered but ignored.
            if (msg.what == R.id.rll_show_delete_container) {
                if (mCallback == null) {
                    return;
                }
                mCallback.deleteOnLongClick();
            }
        }
    };

    public void setCallback(DrawViewLayout.IActionCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void start(final int vid) {
        //开启定时器 - 初始化核心线程为1的线性定时器
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        //调用该方法之后,参数中的动作会直接执行 - 每间隔100毫秒数据执行一次
        mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = vid;
                handler.sendMessage(message);
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }
    }
}
