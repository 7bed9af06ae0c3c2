/*
 * Gson model of account details, keyed by Dutch JSON names, with helpers for business-license
 * status and a parsed expiration date.
 */
package nl.tortatia.android.api.responses

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AccountResponse : BaseResponse() {
    @SerializedName("Vergoeding_ZAK") var compensationBusiness = 0f
    @SerializedName("Vergoeding_WW") var compensationCommute = 0f

    @SerializedName("Voornaam") var firstName : String? = null
    @SerializedName("Achternaam") var lastName : String? = null
    @SerializedName("Volledige_Naam") var name : String? = null

    @SerializedName("Account_Type") var accountType : String? = null
    @SerializedName("Account_Expire") var accountExpireString : String? = null
    @Transient private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    @SerializedName("Auto_Mail_Adresses") var reportEmail : String? = null
    @SerializedName("Auto_Mail_Interval") var reportInterval : String? = null

    @SerializedName("Fleet") var fleetId = 0

    @SerializedName("Taal") var language : String? = null

    /**
     * Any positive fleet id counts as business; 0, the default, does not.
     */
    fun hasBusinessLicense() : Boolean {
        return fleetId > 0
    }

    fun getExpirationDate() : Date {
        val now = Date()
        // Without an expiry string, the result is one millisecond in the past, so the account
        // reads as expired.
        now.time = now.time - 1

        return if (accountExpireString != null) {
            // Expects yyyy-MM-dd; appending 23:59:59 keeps the account valid through that whole
            // day.
            dateFormat.parse("$accountExpireString 23:59:59") ?: now
        }else {
            now
        }
    }
}
