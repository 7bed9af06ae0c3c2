package nl.tortatia.android.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * A text field with a clear button at its end while it holds text.
 */
class ClearableEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle) :
        AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        enableClearButton()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return clearIfButtonTouched(event) || super.onTouchEvent(event)
    }
}

/**
 * Shows the clear button whenever the field has text, and hides it when it is empty.
 */
internal fun TextView.enableClearButton() {
    showClearButton()
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = showClearButton()
    })
}

private fun TextView.showClearButton() {
    val clear = if (text.isNullOrEmpty()) null
            else ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)
    val drawables = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], clear, drawables[3])
}

/**
 * Empties the field when a touch ends on the clear button. Touches on the button return true, so
 * they do not move the cursor there.
 */
internal fun TextView.clearIfButtonTouched(event: MotionEvent): Boolean {
    if (compoundDrawablesRelative[2] == null) return false
    val onButton = event.x >= width - totalPaddingRight
    if (onButton && event.action == MotionEvent.ACTION_UP) text = ""
    return onButton
}
