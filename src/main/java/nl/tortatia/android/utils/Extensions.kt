/*
 * Kotlin extensions shared across the app for dates, rides, number formatting, intents and
 * Directions routes. The ride helpers work on the sync state stored as TortatiaAPI.Synced
 * ordinals. They build list items with header and footer rows, fill a gap ride between two rides,
 * and compute cost from mileage. The formatters fix Locale.GERMAN, so output uses '.' for grouping
 * and ',' for decimals whatever the device locale.
 */
package nl.tortatia.android.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.location.Location
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.maps.model.DirectionsRoute

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Date
import java.util.Locale

import kotlin.math.absoluteValue

import nl.tortatia.android.adapters.model.RideViewItem
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.activities.WebActivity
import nl.tortatia.android.content.models.Ride

import org.joda.time.DateTime
import org.joda.time.Days

/**
 * The block receives the new transaction and must return it. commitAllowingStateLoss lets the
 * commit run even after the host state was saved, accepting that the change may be lost on
 * restore.
 */
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commitAllowingStateLoss()
}

/**
 * Counts whole days and drops the sign, so the order of the two dates does not matter.
 */
fun Date.daysDifferenceFrom(other: Date): Int {
    return Days.daysBetween(DateTime(this), DateTime(other)).days.absoluteValue
}

/**
 * Returns false at the first ride in state NEW, SYNCING or ALTERED. An empty iterable counts as
 * fully synced.
 */
fun Iterable<Ride>.allRidesAreSynced(): Boolean {
    this.forEach {
        if (it.synced == TortatiaAPI.Synced.NEW.ordinal
            || it.synced == TortatiaAPI.Synced.SYNCING.ordinal
            || it.synced == TortatiaAPI.Synced.ALTERED.ordinal
        ) {
            return false
        }
    }
    return true
}

/**
 * @return the rides wrapped in a header item with the first ride's date and a footer item with the last ride's date
 */
fun List<Ride>.toRideViewItems(): List<RideViewItem> {
    val contents = arrayListOf<RideViewItem>()
    // An empty list yields an empty result, with no header or footer.
    if (this.isNotEmpty()) {
        contents.add(
            RideViewItem(
                null,
                this.first().getNiceDate(),
                true,
                false
            )
        )
        this.forEach { ride ->
            contents.add(
                RideViewItem(
                    ride,
                    ride.getNiceDate(),
                    false,
                    false
                )
            )
        }
        contents.add(
            RideViewItem(
                null,
                this.last().getNiceDate(),
                false,
                true
            )
        )
    }
    return contents
}

/**
 * Builds an unsaved ride covering the gap between the first ride's end and the second ride's
 * start: addresses and mileage are taken from the facing ends, and type and car come from the
 * first ride.
 */
fun Pair<Ride, Ride>.getRideInBetween(): Ride {
    return Ride().apply {
        userId = first.userId
        fromAddress = first.toAddress
        toAddress = second.fromAddress
        route = ""
        extraInfo = ""
        derouteDistance = 0
        startMileage = first.endMileage
        endMileage = second.startMileage
        // If either date is null, the new ride keeps the current time.
        date = Date().apply {
            val startPoint = first.date?.time
            val endPoint = second.date?.time
            if (startPoint != null && endPoint != null) {
                // Gaps over 300000 ms (five minutes) place the ride five minutes after the first.
                // A shorter positive gap uses the midpoint, so 10:00 and 10:04 give 10:02.
                // Otherwise the first ride's time is used.
                time =
                    if (endPoint - startPoint > 300000) {
                        startPoint + 300000
                    } else if (endPoint > startPoint) {
                        startPoint + (endPoint - startPoint) / 2
                    } else {
                        startPoint
                    }
            }
        }
        // A NEW state makes allRidesAreSynced return false until this ride is synced.
        synced = TortatiaAPI.Synced.NEW.ordinal
        type = first.type
        car = first.car
    }
}

/**
 * Returns the index of the first item holding an equal ride, or -1. Header and footer items carry
 * a null ride and never match.
 */
fun List<RideViewItem>.getIndexOf(ride: Ride): Int {
    this.forEachIndexed { index, it ->
        if (it.ride != null && it.ride == ride) {
            return index
        }
    }
    return -1
}

fun Ride.calculateCost(compensation: Float): Float {
    // A null deroute counts as zero. For example, mileage 1000 to 1120 with deroute 20 and
    // compensation 0.19 gives 100 × 0.19 = 19.0.
    val deltaMileage = endMileage - startMileage - (derouteDistance ?: 0L)
    // A negative distance yields cost 0 instead of a negative amount.
    return if (deltaMileage >= 0) {
        deltaMileage.times(compensation)
    } else 0.0f
}

fun Number.formatKm(): String {
    return NumberFormat.getInstance(Locale.GERMAN).format(this)
}

fun Number.formatCost(): String {
    // Always shows two decimals, so 1234.5 becomes "1.234,50" and 0 becomes "0,00".
    return DecimalFormat("###,###,##0.00", DecimalFormatSymbols.getInstance(Locale.GERMAN)).format(this)
}

fun Context.openAppOnPlayStore() {
    val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
    goToMarket.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
    )
    // If no app handles the market: scheme, the same listing is opened through the web URL.
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
    }
}

fun ImageView.setImageTint(@ColorInt color: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
}

/**
 * Accepts only "[lat,lng]" with exactly two parts, such as "[52.1,4.3]". A missing bracket, a
 * wrong part count or unparsable numbers return null.
 */
fun String.toLocation(): Location? {
    try {
        if (this.startsWith("[") && this.endsWith("]")) {
            val split = this.removePrefix("[").removeSuffix("]").split(",")
            if (split.size == 2) {
                return Location("Address").apply {
                    latitude = split.first().toDouble()
                    longitude = split.last().toDouble()
                }
            }
        }
    } catch (e: Exception) {
        return null
    }
    return null
}

/**
 * Looser than toLocation: "[a,b,c]" passes here, but toLocation returns null for it.
 */
fun String.isLocation(): Boolean {
    return this.startsWith("[") && this.endsWith("]") && this.contains(",")
}

/**
 * Navigate with google maps the current text
 */
fun CharSequence.navigateWithGMaps(context: Context) {
    // The text is URL-encoded as the destination and opened in WebActivity, not in a maps app.
    val path = "http://maps.google.com/maps?daddr=${Uri.encode(this.toString())}"
    WebActivity.start(context, path)
}

/**
 * Parses this HTML string into styled text
 * @return a Spanned object
 */
fun String.fromHtmlCompat(): Spanned {
    // From API 24 on, the mode-taking overload is used with legacy mode.
    return if (Build.VERSION.SDK_INT >= 24) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}

fun DirectionsRoute.getRouteDistance(): Long {
    // Integer division truncates, so 1999 m reports 1 km. Only the first leg is counted.
    return this.legs.first().distance.inMeters / 1000
}

fun DirectionsRoute.toRouteInstructionsString(): String {
    val routeInstructions = StringBuilder()
    // Gives one "- " line per step of the first leg. Appending turns the parsed HTML into plain
    // characters, so styling is lost.
    for (step in this.legs.first().steps) {
        routeInstructions.append("- ")
            .append(step.htmlInstructions.fromHtmlCompat())
            .append('\n')
    }
    return routeInstructions.toString()
}
