/*
 * Lays out a scroll view with a hidden close label above a vertical column of editors, where
 * handwritten glyphs are ImageSpans. Every editor comes from addEdit, which appends it to both
 * mEdits and mEditContainer and gives it the shared key, focus and click listeners plus a
 * TextWatcher that runs overflow. Glyphs past the limit are pushed down the column, and a
 * backspace at an editor's start pulls focus back up through onBackspacePress. The focused editor
 * is tracked in lastFocusEdit and copied into SystemUtils.keyTarget so that synthetic key presses
 * reach it.
 */
package com.calnorio.pen.field_character

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * 手写富文本: a column of editors holding handwritten glyphs (ImageSpans), at most 30 glyphs per
 * editor; overflow moves on to the next editor.
 */
class HandRichTextEditor(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    /**
     * onClickChange receives clicks on any editor in the column, and hasFocus receives each editor
     * as it gains focus.
     */
    interface OnHandRichEditTextHasFocus {
        fun onClickChange(v: View)
        fun hasFocus(view: View)
    }

    /**
     * Kept in the same order as the children of mEditContainer, because overflow and
     * onBackspacePress find the next or previous editor by index in this list.
     */
    private val mEdits = ArrayList<EditText>()
    private val mEditContainer: LinearLayout
    private val mTvClose: TextView
    private var mListener: OnHandRichEditTextHasFocus? = null
    private var mPath: String? = null

    /**
     * Guards the TextWatcher while glyphs are moved between editors.
     */
    private var mMoving = false

    /**
     * Returns the live list itself, so later overflow or backspace changes show through it.
     */
    val allEdit: List<EditText>
        get() = mEdits

    /**
     * The editor that had focus last; the first editor at start.
     */
    var lastFocusEdit: EditText
        private set

    /**
     * Consumes only DEL key-down events; returning false leaves the event to the EditText's own
     * handling.
     */
    private val mKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode != KeyEvent.KEYCODE_DEL || event.action != KeyEvent.ACTION_DOWN) {
            return@OnKeyListener false
        }
        val edit = v as EditText
        val cursor = edit.selectionStart
        if (cursor == 0) {
            onBackspacePress(edit)
            return@OnKeyListener true
        }
        // A glyph is removed whole.
        val text = edit.text
        // getSpans also returns a glyph that starts at the cursor, so only the span ending there
        // is deleted; for a glyph at [4,5) and cursor 5, characters 4 to 5 go.
        val spans = text.getSpans(cursor, cursor, ImageSpan::class.java)
        for (span in spans) {
            if (text.getSpanEnd(span) == cursor) {
                text.delete(text.getSpanStart(span), cursor)
                return@OnKeyListener true
            }
        }
        false
    }

    /**
     * Losing focus changes nothing, so lastFocusEdit keeps the last editor that held focus.
     */
    private val mFocusListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            lastFocusEdit = v as EditText
            SystemUtils.keyTarget = WeakReference(v)
            mListener?.hasFocus(v)
        }
    }

    private val mClickListener = View.OnClickListener { v -> mListener?.onClickChange(v) }

    /**
     * isFillViewport lets the column stretch to the scroll view's height; mEditContainer must
     * exist before addEdit runs, because addEdit adds to it.
     */
    init {
        isFillViewport = true
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        addView(root, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        mTvClose = TextView(context)
        mTvClose.text = "关闭"
        mTvClose.setTextColor(Color.DKGRAY)
        // 8 dp in pixels; at density 2.0 this is 16 px.
        val pad = (8 * resources.displayMetrics.density).toInt()
        mTvClose.setPadding(pad, pad, pad, pad)
        mTvClose.visibility = View.GONE
        // Hides the soft keyboard and drops focus from the last focused editor.
        mTvClose.setOnClickListener {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
            lastFocusEdit.clearFocus()
        }
        root.addView(mTvClose, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.END
        })

        mEditContainer = LinearLayout(context)
        mEditContainer.orientation = LinearLayout.VERTICAL
        root.addView(mEditContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // The first editor fills lastFocusEdit, which has no initializer and must be set before
        // construction ends.
        lastFocusEdit = addEdit(View.VISIBLE)
    }

    /**
     * The visibility argument lets editors created by overflow match the one that overflowed.
     */
    private fun addEdit(visibility: Int): EditText {
        val edit = DeletableEditText(context)
        edit.background = null
        edit.gravity = Gravity.TOP or Gravity.START
        edit.visibility = visibility
        edit.setOnKeyListener(mKeyListener)
        edit.onFocusChangeListener = mFocusListener
        edit.setOnClickListener(mClickListener)
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The check stops overflow's own delete and insert calls from re-entering it through
            // this watcher.
            override fun afterTextChanged(s: Editable) {
                if (!mMoving) overflow(edit)
            }
        })
        mEditContainer.addView(edit, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        mEdits.add(edit)
        return edit
    }

    /**
     * Moves the text after the 30th glyph of edit to the start of the next editor, and on down the
     * column while an editor holds more than 30 glyphs. A cursor at the end follows the text.
     */
    private fun overflow(edit: EditText) {
        // Set before any text moves; the finally block clears it even if a step throws.
        mMoving = true
        try {
            var current = edit
            // The cursor is carried along only when it sits at the end of the edited text.
            var cursorFollows = current.selectionStart >= current.text.length
            while (true) {
                val text = current.text
                val spans = text.getSpans(0, text.length, ImageSpan::class.java)
                // The loop goes on to the next editor because inserting the tail at its front can
                // push that editor over the limit too.
                if (spans.size <= MAX_GLYPHS) break
                // Sorting by start makes spans[29] the 30th glyph in text order: with 31
                // one-character glyphs, cut is 30 and the tail is the last character.
                spans.sortBy { text.getSpanStart(it) }
                // Everything after the 30th glyph moves, plain characters included, since only
                // ImageSpans are counted.
                val cut = text.getSpanEnd(spans[MAX_GLYPHS - 1])
                val tail = text.subSequence(cut, text.length)
                // From the second editor on, the cursor keeps following only if it sat at that
                // editor's end before the cut, as when the moved tail filled an empty editor.
                if (cursorFollows) cursorFollows = current.selectionStart >= text.length
                text.delete(cut, text.length)
                val index = mEdits.indexOf(current)
                // Uses the editor below, or appends a new one at the bottom.
                val next = if (index + 1 < mEdits.size) mEdits[index + 1] else addEdit(current.visibility)
                // Inserting at index 0 keeps the moved text ahead of the next editor's own text.
                next.text.insert(0, tail)
                // Focus moves to the next editor with the cursor just after the moved text.
                if (cursorFollows) {
                    next.requestFocus()
                    next.setSelection(tail.length)
                    lastFocusEdit = next
                    SystemUtils.keyTarget = WeakReference(next)
                }
                current = next
            }
        } finally {
            mMoving = false
        }
    }

    /**
     * Backspace at the start of edit: an empty editor is removed, and the previous editor takes
     * focus at its end and loses its last glyph or character. Nothing happens on the first editor.
     */
    fun onBackspacePress(edit: EditText) {
        // Both an editor not in the list (-1) and the first editor (0) return here.
        val index = mEdits.indexOf(edit)
        if (index <= 0) return
        val previous = mEdits[index - 1]
        // A non-empty editor stays where it is, but focus still moves to the previous one.
        if (edit.text.isEmpty()) {
            mEdits.remove(edit)
            mEditContainer.removeView(edit)
        }
        val text = previous.text
        previous.requestFocus()
        lastFocusEdit = previous
        SystemUtils.keyTarget = WeakReference(previous)
        val end = text.length
        if (end > 0) {
            // A glyph ending at the text's end is deleted whole: previous text of length 10 with a
            // glyph at [9,10) loses 9 to 10; otherwise one character goes.
            val glyph = text.getSpans(end, end, ImageSpan::class.java).firstOrNull { text.getSpanEnd(it) == end }
            text.delete(if (glyph != null) text.getSpanStart(glyph) else end - 1, end)
        }
        // Puts the cursor at the new end after the deletion.
        previous.setSelection(text.length)
    }

    /**
     * The hidden editor stays in mEdits, so overflow still fills it; with a single editor,
     * lastFocusEdit is left unchanged and focus itself does not move.
     */
    fun hideLastEditText() {
        val last = mEdits[mEdits.size - 1]
        last.visibility = View.GONE
        if (mEdits.size > 1) {
            lastFocusEdit = mEdits[mEdits.size - 2]
        }
    }

    /**
     * Reaches only the editors that exist now; editors added later take their visibility from the
     * editor that overflowed.
     */
    fun setVisibilityEdit(visibility: Int) {
        for (edit in mEdits) {
            edit.visibility = visibility
        }
    }

    fun setVisibilityClose(visibility: Int) {
        mTvClose.visibility = visibility
    }

    fun setPath(path: String) {
        mPath = path
    }

    fun setOnHandRichEditTextHasFocus(listener: OnHandRichEditTextHasFocus) {
        mListener = listener
    }

    companion object {
        /**
         * Counts ImageSpans only, not plain characters.
         */
        private const val MAX_GLYPHS = 30
    }
}
