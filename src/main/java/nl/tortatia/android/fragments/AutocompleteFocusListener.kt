package nl.tortatia.android.fragments

import android.view.View

import nl.tortatia.android.adapters.autocomplete.PlaceArrayAdapter

/**
 * A single shared instance serves every view it is set on, since it keeps no state of its own.
 */
internal object AutocompleteFocusListener : View.OnFocusChangeListener {

    /**
     * Invoked when focus of a view is changed. Refreshes autocomplete token if view gained focus
     *
     * @param view view that changed focus
     * @param hasFocus true, if focus was gained, false if focus was lost
     *
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Only gaining focus refreshes the token; losing focus leaves the current token in place.
        if(hasFocus) {
            PlaceArrayAdapter.refreshAutocompleteToken()
        }
    }
}
