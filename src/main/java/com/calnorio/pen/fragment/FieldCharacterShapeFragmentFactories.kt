/*
 * Each function returns a concrete listener class typed as its platform interface, so the fragment
 * can wire views without naming those classes. Most take the fragment so the listener can reach
 * its views and state, while textObjectEditListener binds a TextObject instead. Every call builds
 * a new object, except the long-click listener, which is shared.
 */
package com.calnorio.pen.fragment

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import cn.jarlen.photoedit.operate.TextObject
import com.calnorio.pen.bean.ResultUrl

// Listener and callback factories of FieldCharacterShapeFragment, each returning its listener class.

internal fun resultUrlObserver(f: FieldCharacterShapeFragment): Observer<ResultUrl> = ResultUrlObserver(f)

internal fun saveClickListener(f: FieldCharacterShapeFragment): View.OnClickListener = SaveClickListener(f)

internal fun textInsertClickListener(f: FieldCharacterShapeFragment): View.OnClickListener = TextInsertClickListener(f)

internal fun undoClickListener(f: FieldCharacterShapeFragment): View.OnClickListener = UndoClickListener(f)

internal fun clearClickListener(f: FieldCharacterShapeFragment): View.OnClickListener = ClearClickListener(f)

internal fun recordingResultCallback(f: FieldCharacterShapeFragment): ActivityResultCallback<String> = RecordingResultCallback(f)

internal fun textObjectEditListener(t: TextObject): View.OnClickListener = TextObjectEditListener(t)

/**
 * A single instance made once and shared by every view it is set on, since it takes no arguments.
 */
internal val downXYLongClickListener: View.OnLongClickListener = DownXYLongClickListener()

/**
 * Unlike the others, it returns the concrete DownXYTextWatcher type, and it binds an edit and a
 * point as well as the fragment.
 */
internal fun downXYTextWatcher(f: FieldCharacterShapeFragment, edit: EditText, x: Float, y: Float): DownXYTextWatcher = DownXYTextWatcher(f, edit, x, y)

/**
 * The popup is passed along with the fragment.
 */
internal fun saveNoteMenuClickListener(f: FieldCharacterShapeFragment, popup: PopupWindow): View.OnClickListener = SaveNoteMenuClickListener(f, popup)
