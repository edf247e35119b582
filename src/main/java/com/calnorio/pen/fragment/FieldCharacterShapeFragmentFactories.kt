package com.calnorio.pen.fragment

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import cn.jarlen.photoedit.operate.TextObject
import com.calnorio.pen.bean.ResultUrl

// Listener and callback factories of FieldCharacterShapeFragment, each returning its listener class.

internal fun initView2(f: FieldCharacterShapeFragment): Observer<ResultUrl> = ResultUrlObserver(f)

internal fun initView8(f: FieldCharacterShapeFragment): View.OnClickListener = SaveClickListener(f)

internal fun initView12(f: FieldCharacterShapeFragment): View.OnClickListener = TextInsertClickListener(f)

internal fun initView14(f: FieldCharacterShapeFragment): View.OnClickListener = UndoClickListener(f)

internal fun initView21(f: FieldCharacterShapeFragment): View.OnClickListener = ClearClickListener(f)

internal fun myActivityLauncher1(f: FieldCharacterShapeFragment): ActivityResultCallback<String> = RecordingResultCallback(f)

internal fun alert1(t: TextObject): View.OnClickListener = TextObjectEditListener(t)

internal val downXY2: View.OnLongClickListener = DownXYLongClickListener()

internal fun downXY3(f: FieldCharacterShapeFragment, edit: EditText, x: Float, y: Float): DownXYTextWatcher = DownXYTextWatcher(f, edit, x, y)

internal fun showDialog7(f: FieldCharacterShapeFragment, popup: PopupWindow): View.OnClickListener = SaveNoteMenuClickListener(f, popup)
