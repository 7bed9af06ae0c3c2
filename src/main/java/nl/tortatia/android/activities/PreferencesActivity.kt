/*
 * Shows a settings screen as a vertical list of preference rows stored in shared preferences.
 * onCreate sets up the toolbar and list divider, then initItems builds the rows and gives them to
 * PreferencesListAdapter. Switch-style rows flip a Boolean on click, and option rows open a bottom
 * sheet of strings from an array resource and save the chosen index. While the activity is started
 * it listens for preference changes and redraws the whole list when the changed key belongs to one
 * of its rows, so a saved value shows up right away.
 */
package nl.tortatia.android.activities

import android.content.SharedPreferences
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_preferences.*

import nl.tortatia.android.R
import nl.tortatia.android.adapters.PreferencesListAdapter
import nl.tortatia.android.adapters.StringListRecyclerAdapter
import nl.tortatia.android.adapters.decorators.DividerItemDecoration
import nl.tortatia.android.content.PrefItem
import nl.tortatia.android.utils.PrefUtils

class PreferencesActivity : BaseToolbarActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Rows shown by the adapter; isUserChangeablePref also reads this list to decide whether a
     * preference change needs a redraw.
     */
    private var mPrefItems: MutableList<PrefItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_preferences)

        // SETUP
        setTitle(R.string.preferences)
        setHomeAsUpEnabled(true)

        // RECYCLER
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Adds the divider only when the list has no decoration yet, so dividers are not drawn
        // twice.
        if (recyclerView.itemDecorationCount == 0) {
            val dividerItemDecoration = DividerItemDecoration(
                context = this,
                orientation = LinearLayoutManager.VERTICAL,
                dividerResId = R.drawable.shape_list_divider
            )
            recyclerView.addItemDecoration(dividerItemDecoration)
        }

        initItems()
    }

    override fun onStart() {
        super.onStart()

        // Pairs with the unregister in onStop, so preference changes only redraw the list while
        // the activity is started.
        PrefUtils.getPrefs(this).registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        PrefUtils.getPrefs(this).unregisterOnSharedPreferenceChangeListener(this)

        super.onStop()
    }

    private fun initItems() {
        // Builds a fresh list on each call; the adapter set at the end of this method is given
        // this new instance.
        mPrefItems = mutableListOf()

        // Toggle rows negate the current value and save it; the cast requires the stored value to
        // be a Boolean.
        mPrefItems.add(
            PrefItem(
                context = this,
                titleResId = R.string.matching_drives_administration_title,
                subtitleResId = R.string.matching_drives_administration_desc,
                prefKey = "match_rides",
                isSwitch = true,
                onClickListener = {
                    it.saveValue(!(it.value as Boolean))
                }
            )
        )
        mPrefItems.add(
            PrefItem(
                context = this,
                titleResId = R.string.max_500_km_private_manager,
                subtitleResId = R.string.max_500km_manager_description,
                prefKey = "max_500km_private_manager",
                isSwitch = true,
                onClickListener = {
                    it.saveValue(!(it.value as Boolean))
                }
            )
        )
        mPrefItems.add(
            PrefItem(
                context = this,
                titleFormat = R.string.auto_extra_info,
                prefKey = "auto_extra_info",
                isSwitch = false,
                onClickListener = {
                    it.saveValue(!(it.value as Boolean))
                }
            )
        )
        mPrefItems.add(
            PrefItem(
                context = this,
                titleResId = R.string.route_navigation,
                subtitleResId = R.string.show_navigation_switch,
                prefKey = "show_nav_switch",
                isSwitch = true,
                onClickListener = {
                    it.saveValue(!(it.value as Boolean))
                }
            )
        )

        mPrefItems.add(
            PrefItem(
                context = this,
                titleResId = R.string.return_drive,
                subtitleResId = R.string.show_return_switch,
                prefKey = "show_return_switch",
                isSwitch = true,
                onClickListener = {
                    it.saveValue(!(it.value as Boolean))
                }
            )
        )
        mPrefItems.add(
            PrefItem(
                context = this,
                titleResId = R.string.route_selection,
                subtitleFormatResId = R.string.route_selection_subtitle_format,
                arrayResourceId = R.array.arr_route_selection,
                prefKey = "route_selection_type",
                defaultValue = 0,
                onClickListener = {
                    showBottomSheet(it) { _, idx ->
                        it.saveValue(idx)
                        // Stores a second flag from the chosen index: any index except 5 saves
                        // true, so picking index 0 stores true and picking index 5 stores false.
                        PrefUtils.save(this, "auto_calc", idx != 5)

                        // Closes the sheet only after both values are saved.
                        dismissBottomSheet()
                    }
                }
            )
        )
        mPrefItems.add(
            PrefItem(
                context = this,
                titleResId = R.string.pre_selection_of_drive_type,
                subtitleFormatResId = R.string.pre_selection_drive_type_subtitle_format,
                arrayResourceId = R.array.arr_drive_type_preselection,
                prefKey = "drive_type_preselection",
                defaultValue = 0,
                onClickListener = {
                    showBottomSheet(it) { _, idx ->
                        it.saveValue(idx)

                        dismissBottomSheet()
                    }
                }
            )
        )

        // The adapter receives the same list instance that isUserChangeablePref searches.
        recyclerView.adapter = PreferencesListAdapter(mPrefItems)
    }

    private fun notifyAdapter() {
        // Redraws every row rather than only the changed one; the null-safe calls make this do
        // nothing when the view or adapter is not available.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Opens the sheet only when the item has an options array, otherwise a click does nothing; the
     * callback receives the option text and its position, and callers save the position.
     */
    private fun showBottomSheet(item: PrefItem, onItemClick: (name: String, index: Int) -> Unit) {
        val optionsArray = item.optionsArray
        if (optionsArray != null) {
            val options = optionsArray.toList()

            showBottomSheet(
                StringListRecyclerAdapter(options, onItemClick)
            )
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // When the settings is something changeable through preferences.
        if (isUserChangeablePref(key)) {
            // Runs after a row's saveValue writes its key, which is what makes the switch or
            // subtitle change on screen.
            notifyAdapter()
        }
    }

    private fun isUserChangeablePref(key: String): Boolean {
        // Keys that no row uses, such as auto_calc written by the route selection handler, do not
        // cause a redraw.
        return (mPrefItems.any { it.prefKey != null && it.prefKey == key })
    }
}
