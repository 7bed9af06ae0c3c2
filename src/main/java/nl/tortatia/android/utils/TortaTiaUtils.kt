/*
 * Holds app-level helpers for the license state kept in PrefUtils and for suggesting contacts from
 * recent rides. The license check reads two stored preferences. The contact helper queries a
 * user's rides through DBFlow and turns addresses not yet known into new contacts.
 */
package nl.tortatia.android.utils

import android.content.Context

import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.OrderBy
import com.raizlabs.android.dbflow.sql.language.Select

import java.util.Date

import nl.tortatia.android.content.models.Contact
import nl.tortatia.android.content.models.Ride

object TortaTiaUtils {

    /**
     * Checks if the license is expired
     * @return true if it's expired, false if not.
     */
    fun isLicenseExpired(context: Context): Boolean {
        val isBusinessLicense = PrefUtils.get(context, "is_business_license", false)
        // A business license never counts as expired, whatever the stored date.
        return if (!isBusinessLicense) {
            val date = PrefUtils.getDate(context, "expiration_date", null)
            // A missing expiration date counts as expired.
            date == null || date.before(Date())
        } else {
            false
        }
    }

    /**
     * Get the last 30 drives from database rides
     * @return contacts for the addresses of those rides that are not known yet
     */
    fun get30LastContactsFromDrives(userId: Long, existingContacts: List<Contact>): List<Contact> {
        // Address strings act as contact last names. The list is mutable, so an address added here
        // also blocks duplicates later in the same batch.
        val lastNames = existingContacts.map { it.lastName }.toMutableList()
        val contacts = arrayListOf<Contact>()
        // Rides come newest first, so each contact's lastOpened is the date of the latest of these
        // rides using that address.
        Select()
            .from(Ride::class.java)
            .where(Condition.column("userId").eq(userId))
            .orderBy(OrderBy.columns("date").descending())
            .limit(30)
            .queryList().forEach {
                val from = it.fromAddress?.trim()
                val to = it.toAddress?.trim()
                // The match is exact on the trimmed address, so a difference in case alone creates
                // a separate contact.
                if (!lastNames.contains(from)) {
                    lastNames.add(from)
                    val contact = Contact()
                    contact.company = it.extraInfo
                    contact.firstName = ""
                    contact.userId = userId
                    contact.lastName = from
                    contact.lastOpened = it.date
                    contact.isFavorite = 0
                    contacts.add(contact)
                }
                // When to equals from, no second contact is made, because from was just added.
                if (!lastNames.contains(to)) {
                    lastNames.add(to)
                    val contact = Contact()
                    contact.company = it.extraInfo
                    contact.firstName = ""
                    contact.userId = userId
                    contact.lastName = to
                    contact.lastOpened = it.date
                    contact.isFavorite = 0
                    contacts.add(contact)
                }
            }
        return contacts
    }
}
