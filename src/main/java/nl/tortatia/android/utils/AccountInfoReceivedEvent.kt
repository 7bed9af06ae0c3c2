/*
 * Carries an expiration date and a business-license flag that defaults to false.
 */
package nl.tortatia.android.utils

import java.util.Date

class AccountInfoReceivedEvent(val expDate: Date, val isBusinessLicense: Boolean = false)
