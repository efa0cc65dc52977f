/*
 * An EditText that shows a clear icon at the right end while it holds non-blank text, and empties
 * itself when that area is tapped. A TextWatcher records the text and cursor before each change.
 * If an insertion of two or more characters holds a character outside the allowed ranges, the text
 * is reverted and the cursor moves to the end. The resetText flag marks the change caused by that
 * revert so the watcher does not treat it as new input.
 */
package com.dallerel.android.center.settings.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.dallerel.android.center.R

class ClearEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    private var mDrawable: Drawable
    private var mClearDrawable: Drawable? = null
    private var resetText = false
    private var cursorPos = 0
    private var inputAfterText: String? = null

    init {
        mDrawable = resources.getDrawable(R.drawable.tp_ic_settings_edit_clear)
        // setCompoundDrawables draws only with bounds already set, so the bounds are fixed here
        // from the drawable's minimum size.
        mDrawable.setBounds(0, 0, mDrawable.minimumWidth, mDrawable.minimumHeight)
        compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.dp5)
        addTextChangedListener(TextWatchImpl())
        setHideRightClearDrawable(false)
    }

    /**
     * Swaps only the right compound drawable and keeps the left, top and bottom ones as they are.
     */
    private fun setHideRightClearDrawable(isVisible: Boolean) {
        mClearDrawable = if (isVisible) {
            mDrawable
        } else {
            null
        }
        setCompoundDrawables(compoundDrawables[0],
            compoundDrawables[1],
            mClearDrawable,
            compoundDrawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val width = width.toFloat()
        val paddingEnd = totalPaddingRight.toFloat()
        // totalPaddingRight covers the right padding and, when it is shown, the icon. With width
        // 300 and totalPaddingRight 40, lifting the finger at any x between 260 and 300 clears the
        // text.
        if (event.action == MotionEvent.ACTION_UP && x > width - paddingEnd && x < width && event.y < height) {
            setText("")
        }
        return super.onTouchEvent(event)
    }

    private inner class TextWatchImpl() : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            if (!resetText) {
                // The cursor is saved before the change, so onTextChanged can find the inserted
                // run at cursorPos, for example at index 2 when pasting into "ab" with the cursor
                // at the end.
                cursorPos = selectionEnd
                inputAfterText = s.toString()
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (!resetText) {
                // Multi-character input (e.g. paste or emoji) is reverted if it contains disallowed characters
                if (count >= 2) {
                    // If the inserted run would extend past the new text, for example when
                    // replacing a selection, the check is skipped.
                    if ((cursorPos + count) > s.length) {
                        return
                    }

                    val input = s.subSequence(cursorPos, cursorPos + count).toString()
                    if (containsEmoji(input)) {
                        // Set before setText because setText fires this watcher again. That nested
                        // pass skips the capture in beforeTextChanged and clears the flag in
                        // onTextChanged.
                        resetText = true
                        setText(inputAfterText)
                        val text = getText()
                        if (text is Spannable) {
                            Selection.setSelection(text, text.length)
                        }
                    }
                }
            } else {
                resetText = false
            }
        }

        override fun afterTextChanged(s: Editable) {
            val text = getText().toString()
            val vTemp = text.trim()
            // Text made only of whitespace counts as empty and hides the icon.
            if ("" != vTemp) {
                val text = getText().toString()
                val vTemp = text.trim()
                if (vTemp.length > 0) {
                    setHideRightClearDrawable(true)
                    return
                }
            }
            setHideRightClearDrawable(false)
        }
    }

    /**
     * Returns true as soon as any character falls outside the allowed ranges. An empty string
     * returns false.
     */
    fun containsEmoji(source: String): Boolean {
        val len = source.length
        for (i in 0 until len) {
            if (!isEmojiCharacter(source[i])) {
                return true
            }
        }
        return false
    }

    // Returns true for characters allowed in the input; containsEmoji treats any other character as emoji
    private fun isEmojiCharacter(codePoint: Char): Boolean {
        // A UTF-16 surrogate half in 0xD800–0xDFFF matches none of these ranges, so any
        // supplementary character, such as most emoji, is rejected.
        return (codePoint.toInt() == 0x0 || codePoint.toInt() == 0x9 || codePoint.toInt() == 0xA || codePoint.toInt() == 0xD
                || codePoint.toInt() >= 0x20 && codePoint.toInt() <= 0xD7FF || codePoint.toInt() >= 0xE000 && codePoint.toInt() <= 0xFFFD
                || codePoint.toInt() >= 0x10000 && codePoint.toInt() <= 0x10FFFF)
    }
}
