package nl.tortatia.android.utils

import android.content.res.Resources
import android.text.Spanned

import java.util.Locale
import java.util.concurrent.TimeUnit

import nl.tortatia.android.R

object StringUtils {

    fun fromHtml(html: String): Spanned = html.fromHtmlCompat()

    /**
     * Hours and minutes, e.g. 5400000 ms gives "1:30".
     */
    fun getShortTimeString(millis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        return String.format(Locale.getDefault(), "%d:%02d", hours, minutes)
    }

    /**
     * The display name of a ride type as the server stores it (R.array.types_api), taken from
     * R.array.types at the same index. An unknown type is shown as it is.
     */
    fun getLocalizedRideType(type: String?, resources: Resources?): String {
        val index = resources?.getStringArray(R.array.types_api)?.indexOf(type) ?: -1
        return if (index >= 0) resources!!.getStringArray(R.array.types)[index] else type ?: ""
    }
}
