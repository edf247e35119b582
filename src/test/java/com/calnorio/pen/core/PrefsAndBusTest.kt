/*
 * Checks SharedPreferencesUtil typed values and serialized objects, and the delivery rules of
 * LiveDataBus, under Robolectric. A stored value reads back with the type of the supplied default,
 * while a missing key or a type mismatch yields the default. The bus test drives a hand-made
 * LifecycleOwner through its states. It shows that a value set before observe is not replayed,
 * that a value set while the owner is stopped is held until it resumes, and that removeObserver
 * ends delivery.
 */
package com.calnorio.pen.core

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J7-J9: preference values and objects, and the bus without replay. */
@RunWith(RobolectricTestRunner::class)
class PrefsAndBusTest {
    /**
     * This is a getter, so each use fetches the application of the current test run.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun prefValuesComeBackWithTheirTypeOrTheDefault() {
        SharedPreferencesUtil.putValue(ctx, "i", 7)
        SharedPreferencesUtil.putValue(ctx, "b", true)
        SharedPreferencesUtil.putValue(ctx, "s", "x")
        assertEquals(7, SharedPreferencesUtil.getValue(ctx, "i", 100))
        assertEquals(true, SharedPreferencesUtil.getValue(ctx, "b", false))
        assertEquals("x", SharedPreferencesUtil.getValue(ctx, "s", ""))
        assertEquals(100, SharedPreferencesUtil.getValue(ctx, "none", 100))
        // Key "s" holds a String, so reading it with an Int default returns the default 100
        // instead of failing.
        assertEquals(100, SharedPreferencesUtil.getValue(ctx, "s", 100))
    }

    @Test
    fun prefObjectsRoundTrip() {
        val list = arrayListOf(SqlNoteAllBean(1, "a", "1", ""), SqlNoteAllBean(2, "b", null, "[x]"))
        SharedPreferencesUtil.SharePreferencesSaveObject(ctx, "list", list)
        assertEquals(list, SharedPreferencesUtil.readSharePreferencesObject(ctx, "list"))
        // A key that was never written reads back as null.
        assertNull(SharedPreferencesUtil.readSharePreferencesObject(ctx, "none"))
    }

    /**
     * A minimal owner whose lifecycle state the test sets directly through its registry.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun busDeliversOnlyValuesSetAfterObservingAndWaitsForAStoppedOwner() {
        val got = ArrayList<Any>()
        val owner = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }
        // This value is set before any observer exists, and the observe below must not receive it.
        LiveDataBus.get().with("key_test").value = "Update"
        val observer = Observer<String> { got.add(it) }
        LiveDataBus.get().with("key_test", String::class.java).observe(owner, observer)
        // Idling the looper flushes anything pending, which proves the earlier value was not
        // replayed.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), got)
        LiveDataBus.get().with("key_test").value = "display"
        assertEquals(listOf("display"), got)
        // CREATED is below STARTED, so the observer is inactive and "UpdateView" is held rather
        // than delivered.
        owner.registry.currentState = Lifecycle.State.CREATED
        LiveDataBus.get().with("key_test").value = "UpdateView"
        assertEquals(listOf("display"), got)
        // Moving back to RESUMED delivers the held latest value at once, with no further set.
        owner.registry.currentState = Lifecycle.State.RESUMED
        assertEquals(listOf("display", "UpdateView"), got)
        LiveDataBus.get().with("key_test", String::class.java).removeObserver(observer)
        LiveDataBus.get().with("key_test").value = "left_add"
        assertEquals(2, got.size)
    }
}
