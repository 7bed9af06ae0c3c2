/*
 * Maps an expiry date and business flag to a license-state code; a business license wins
 * regardless of the date.
 */
package nl.tortatia.android.content

import java.util.Date

import nl.tortatia.android.utils.daysDifferenceFrom

object UserLicenseState {
    const val OK = 0
    const val BUSINESS = 1
    const val EXPIRES_SOON = 2
    const val EXPIRED = 3
    const val INVALID = -1

    fun getLicenseState(expDate : Date, isBusinessLicense: Boolean) : Int {
        val now = Date()

        return if (isBusinessLicense) {
            BUSINESS
        }else if (now.after(expDate)) {
            EXPIRED
        }else if (expDate.daysDifferenceFrom(now) > 7) {
            OK
        }else {
            EXPIRES_SOON
        }
    }
}
