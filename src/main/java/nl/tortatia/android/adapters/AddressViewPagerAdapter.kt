package nl.tortatia.android.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import nl.tortatia.android.R
import nl.tortatia.android.fragments.ContactsFragment
import nl.tortatia.android.fragments.LocationsFragment
import nl.tortatia.android.fragments.PhoneContactsFragment
import nl.tortatia.android.fragments.RecentsFragment

/**
 * The address sources of AddressTabsActivity. The pages are built once, so getItem returns the
 * same instances the activity fills: 0 favourites, 1 recent addresses, 2 phone contacts, 3 the
 * structured locations (LocationsFragment deletes through its AddressTabsActivity host).
 */
class AddressViewPagerAdapter(fm: FragmentManager, context: Context) : FragmentPagerAdapter(fm) {

    private val tabTitles = arrayOf(
        context.getString(R.string.address_tab_favourites),
        context.getString(R.string.address_tab_recents),
        context.getString(R.string.address_tab_phone_contacts),
        context.getString(R.string.address_tab_locations)
    )

    private val fragments = arrayOf(ContactsFragment(), RecentsFragment(), PhoneContactsFragment(), LocationsFragment())

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    /** notifyDataSetChanged rebuilds the phone page's view, which reads the contacts once allowed. */
    override fun getItemPosition(item: Any): Int {
        return if (item is PhoneContactsFragment) POSITION_NONE else POSITION_UNCHANGED
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
