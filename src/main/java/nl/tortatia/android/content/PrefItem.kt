package nl.tortatia.android.content

import android.content.Context

import nl.tortatia.android.utils.PrefUtils

/**
 * One row of the preferences screen, bound to the preference prefKey. A row with an options
 * array is a multiple choice whose value is the index of the chosen option; any other row is a
 * Boolean shown as a check box. A switch row is on until the user turns it off, other rows start
 * off.
 */
class PrefItem(
    private val context: Context,
    private val titleResId: Int? = null,
    private val titleFormat: Int? = null,
    private val subtitleResId: Int? = null,
    private val subtitleFormatResId: Int? = null,
    arrayResourceId: Int? = null,
    val prefKey: String? = null,
    val isSwitch: Boolean = false,
    val defaultValue: Any? = isSwitch,
    private val onClickListener: ((PrefItem) -> Unit)? = null
) {
    val optionsArray: Array<String>? = arrayResourceId?.let { context.resources.getStringArray(it) }

    val title: String
        get() = (titleResId ?: titleFormat)?.let { context.getString(it) } ?: ""

    val isClickable: Boolean
        get() = onClickListener != null

    val isMultiChoice: Boolean
        get() = optionsArray != null

    val isSubTitleAvailable: Boolean
        get() = subtitleResId != null || subtitleFormatResId != null

    val subTitle: String?
        get() = subtitleResId?.let { context.getString(it) }

    /**
     * The subtitle format filled in with the chosen option, e.g. the name of the route choice.
     */
    val subTitleMultiChoice: String?
        get() = subtitleFormatResId?.let { context.getString(it, optionsArray?.getOrNull(value as Int) ?: "") }

    /**
     * The stored value, read with the type of defaultValue.
     */
    val value: Any?
        get() = when (defaultValue) {
            is Boolean -> PrefUtils.get(context, prefKey, defaultValue)
            is Int -> PrefUtils.get(context, prefKey, defaultValue)
            else -> defaultValue
        }

    fun saveValue(value: Any) {
        when (value) {
            is Boolean -> PrefUtils.save(context, prefKey, value)
            is Int -> PrefUtils.save(context, prefKey, value)
        }
    }

    fun onClick() {
        onClickListener?.invoke(this)
    }
}
