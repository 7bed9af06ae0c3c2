/*
 * An autocomplete address field that reuses the clear-button helpers from ClearableEditText.kt.
 * Init keeps the button in step with the text, and each touch is first checked against the button.
 */
package nl.tortatia.android.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * An address field with suggestions and, like ClearableEditText, a clear button while it holds text.
 */
class AutocompleteClearableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                              defStyleAttr: Int = androidx.appcompat.R.attr.autoCompleteTextViewStyle) :
        AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    init {
        enableClearButton()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch on the button is consumed and skips the normal handling.
        return clearIfButtonTouched(event) || super.onTouchEvent(event)
    }
}
