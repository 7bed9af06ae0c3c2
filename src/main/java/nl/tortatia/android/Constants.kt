/*
 * Holds app-wide settings: the preferences file name, server and web page addresses, a license
 * warning threshold, an annual kilometre limit and integer codes for ride types.
 */
package nl.tortatia.android

object Constants {

    const val ANALYTICS: String = "UA-XXXXXXXX-X"

    const val PREFS_FILE: String = "tortatia"

    const val API_URL: String = "https://www.rides.example/api/"
    const val WEB_URL: String = "https://www.rides.example"
    const val TERMS_CONDITIONS_URL: String = WEB_URL + "/algemene-voorwaarden"
    const val SHARE_OPINION_URL: String = WEB_URL + "/mijn-mening"
    /**
     * Appends the token unchanged as the hash query value, so token abc gives WEB_URL followed by
     * /verlengen?hash=abc.
     */
    fun getLicenseRenewUrl(token: String): String { return WEB_URL + "/verlengen?hash=${token}" }
    const val LICENSE_EXPIRATION_WARNING_THRESHOLD: Int = 7

    const val BORDER_ANNUAL_PRIVATE_KM: Int = 500

    const val TYPE_RIDE_BUSINESS: Int = 0
    const val TYPE_RIDE_COMMUTE: Int = 1
    const val TYPE_RIDE_PRIVATE: Int = 2
}
