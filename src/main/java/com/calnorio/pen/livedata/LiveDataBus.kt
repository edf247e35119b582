/*
 * Keeps one LiveData per key in a process-wide singleton and wraps every observer so it skips
 * values set before it subscribed. Each setValue bumps a version counter. A wrapper remembers the
 * version current when it subscribed and forwards a value only once the counter has moved past it.
 * A map from each original observer to its wrapper lets removeObserver accept either one.
 */
package com.calnorio.pen.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 按 key 分发消息的总线。观察者只收到订阅之后设置的值，订阅前的旧值不会再发给它。
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, BusMutableLiveData<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> {
        // Synchronized so that two threads asking for a new key get the same LiveData; the type
        // argument only fixes the generic type and is never checked.
        synchronized(bus) {
            return bus.getOrPut(key) { BusMutableLiveData() } as MutableLiveData<T>
        }
    }

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)

    companion object {
        private val INSTANCE = LiveDataBus()

        fun get(): LiveDataBus = INSTANCE
    }

    private class BusMutableLiveData<T> : MutableLiveData<T>() {
        private var version = 0
        private val wrappers = HashMap<Observer<*>, Observer<in T>>()

        override fun setValue(value: T?) {
            // Counted before super.setValue, because that call dispatches to observers at once and
            // they compare against the new version; postValue also ends in setValue.
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            super.observe(owner, wrap(observer))
        }

        override fun observeForever(observer: Observer<in T>) {
            super.observeForever(wrap(observer))
        }

        override fun removeObserver(observer: Observer<in T>) {
            // LiveData removes observers by the wrapper it was given, e.g. when the owner is
            // destroyed, so the argument may already be a wrapper; removing it from the map's
            // values drops its entry either way.
            val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
            wrappers.values.remove(wrapper)
            super.removeObserver(wrapper)
        }

        private fun wrap(observer: Observer<in T>): Observer<in T> {
            val seen = intArrayOf(version)
            // E.g. subscribing at version 3: the current value replayed on activation is skipped,
            // and the next setValue, version 4, is delivered.
            val wrapper = Observer<T> { value ->
                if (version > seen[0]) {
                    seen[0] = version
                    observer.onChanged(value)
                }
            }
            wrappers[observer] = wrapper
            return wrapper
        }
    }
}
