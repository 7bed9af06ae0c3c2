/*
 * Supplies a view pager with three fixed pages: a favourite rides list, a saved rides list and an
 * annual report. Each page's tab title comes from a string array resource, looked up by the same
 * position as the page.
 */
package nl.tortatia.android.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import nl.tortatia.android.R
import nl.tortatia.android.fragments.AnnualReportFragment
import nl.tortatia.android.fragments.FavoriteRidesFragment
import nl.tortatia.android.fragments.SavedRidesFragments
import nl.tortatia.android.utils.Notifiable

class ManageSyncRidesViewPagerAdapter(
    fm: FragmentManager,
    context: Context,
    favoriteRidesListener: Notifiable,
    myRidesListener: Notifiable,
) :
    FragmentPagerAdapter(fm) {

    private val tabTitles = context.resources.getStringArray(R.array.manage_sync_rides_tabs)
    /**
     * The fragments are created once, with the adapter, and getItem returns these same instances.
     * Page order and count come from this array, so the tab title array needs at least three
     * entries or getPageTitle throws.
     */
    private val fragments = arrayOf(
        FavoriteRidesFragment().applyListener(myRidesListener),
        SavedRidesFragments().applyListener(favoriteRidesListener),
        AnnualReportFragment()
    )

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
