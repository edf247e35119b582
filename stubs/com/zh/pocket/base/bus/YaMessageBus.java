// Stands in for the pocket SDK's com.zh.pocket.base.bus.YaMessageBus.
package com.zh.pocket.base.bus;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Named channels: post from any thread, delivered on the main looper to observers whose owner is
 * STARTED (dropped at DESTROYED). An observer gets only values posted after it subscribed.
 */
public class YaMessageBus {

    private static final Map<String, Channel> CHANNELS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static synchronized Channel with(String key) {
        Channel channel = CHANNELS.get(key);
        if (channel == null) {
            channel = new Channel();
            CHANNELS.put(key, channel);
        }
        return channel;
    }

    public static class Channel {

        private final MutableLiveData<Message> live = new MutableLiveData<>();
        /** Number of posts delivered so far; changed on the main looper only. */
        private int version;

        @SuppressWarnings("unchecked")
        public <T> void observe(LifecycleOwner o, final Observer<T> obs) {
            final int since = version;
            live.observe(o, new Observer<Message>() {
                @Override
                public void onChanged(Message message) {
                    if (message.version > since) {
                        obs.onChanged((T) message.value);
                    }
                }
            });
        }

        public void post(final Object value) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    version++;
                    live.setValue(new Message(version, value));
                }
            });
        }
    }

    private static class Message {
        final int version;
        final Object value;

        Message(int version, Object value) {
            this.version = version;
            this.value = value;
        }
    }
}
