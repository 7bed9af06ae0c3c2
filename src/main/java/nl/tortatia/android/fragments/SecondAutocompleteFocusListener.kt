package nl.tortatia.android.fragments

import android.view.View

import nl.tortatia.android.adapters.autocomplete.PlaceArrayAdapter

/**
 * Same behaviour as AutocompleteFocusListener, as a separate stateless singleton.
 */
internal object SecondAutocompleteFocusListener : View.OnFocusChangeListener {

    /**
     * Invoked when focus of a view is changed. Refreshes autocomplete token if view gained focus
     *
     * @param view view that changed focus
     * @param hasFocus true, if focus was gained, false if focus was lost
     *
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Only gaining focus refreshes the token; losing focus does nothing.
        if(hasFocus) {
            PlaceArrayAdapter.refreshAutocompleteToken()
        }
    }
}
