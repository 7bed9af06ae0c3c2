/*
 * Gson model of one month's totals for business, commute ("WW") and private driving.
 */
package nl.tortatia.android.api.responses

import com.google.gson.annotations.SerializedName

class MonthReportResponse(@SerializedName("Business") var business:Int,
                          @SerializedName("WW") var commute:Int,
                          @SerializedName("Private") var `private`:Int)
