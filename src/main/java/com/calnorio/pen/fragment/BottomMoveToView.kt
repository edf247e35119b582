/*
 * Shows a bottom dialog fragment that must be a child fragment, because it reads its parent's
 * view. onCreateView takes one snapshot of top_container into preview, and that same bitmap is
 * shown and later written by savePreview. Confirming saves first, then calls onNameConfirmed and
 * onPreviewSaved in that order and dismisses. onStart pins the window to the bottom at full width.
 */
package com.calnorio.pen.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.calnorio.pen.R
import com.calnorio.pen.utils.BitmapUtil
import java.io.File
import java.io.FileOutputStream

/**
 * Bottom sheet of "save as": shows the note name (argument "message") and a preview of the
 * parent fragment's top_container. 确定 writes the preview to <filesDir>/save_as/<ms>.png and
 * reports the name, then the path (null when writing failed).
 */
class BottomMoveToView : DialogFragment() {

    interface OnBottomMoveToViewClickListener {
        fun onPreviewSaved(url: String?)
        fun onNameConfirmed(name: String?)
    }

    /**
     * Optional: without it, confirming still writes the file and dismisses.
     */
    private var listener: OnBottomMoveToViewClickListener? = null
    private var preview: Bitmap? = null

    fun setOnBottomMoveToViewClickListener(l: OnBottomMoveToViewClickListener) {
        listener = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_bottom_move_to, container, false)
        val name = view.findViewById<EditText>(R.id.et_move_name)
        name.setText(arguments?.getString("message") ?: "")
        // The snapshot is taken once when the view is created, so later changes to the page are
        // not in the saved image; requireParentFragment throws when there is no parent fragment.
        preview = BitmapUtil.loadBitmapFromView(requireParentFragment().requireView().findViewById(R.id.top_container))
        view.findViewById<ImageView>(R.id.iv_move_preview).setImageBitmap(preview)
        view.findViewById<TextView>(R.id.tv_move_sure).setOnClickListener {
            val path = savePreview()
            // The name is reported before the path.
            listener?.onNameConfirmed(name.text.toString())
            listener?.onPreviewSaved(path)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_move_cancel).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs once the dialog's window exists and sets its gravity and width.
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun savePreview(): String? {
        // With no snapshot there is no file and the path is null.
        val bitmap = preview ?: return null
        return try {
            val dir = File(requireContext().filesDir, "save_as")
            dir.mkdirs()
            // Named by the current millisecond; two saves in the same millisecond write the same
            // file.
            val file = File(dir, "${System.currentTimeMillis()}.png")
            // use closes the stream even when compress throws; PNG is lossless, so the quality
            // value has no effect.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            // Any failure turns into a null path, which is how the listener learns that writing
            // failed.
            null
        }
    }
}
