package nl.tortatia.android.adapters.autocomplete

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import nl.tortatia.android.utils.DatabaseHelper

/**
 * Suggestions for an address field: the saved addresses whose name or address contains the typed
 * text, followed by the predictions of the Places client once they arrive. A prediction holds
 * only a place id; its address is fetched when it is picked, with the same session token.
 */
class PlaceArrayAdapter(context: Context, resource: Int, private val placesClient: PlacesClient) :
    ArrayAdapter<PlaceAutocomplete>(context, resource) {

    private var resultList: List<PlaceAutocomplete> = emptyList()
    private var lastQuery: String? = null

    override fun getCount() = resultList.size

    override fun getItem(position: Int): PlaceAutocomplete = resultList[position]

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            if (!constraint.isNullOrEmpty()) {
                val savedAddresses = DatabaseHelper.getContactsByConstraint(constraint).map {
                    PlaceAutocomplete(it.firstName, it.lastName ?: "", it.company)
                }
                results.values = savedAddresses
                results.count = savedAddresses.size
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val savedAddresses = results?.values as? List<PlaceAutocomplete> ?: emptyList()
            show(savedAddresses)
            lastQuery = constraint?.toString()
            if (!constraint.isNullOrEmpty()) addPredictions(constraint.toString(), savedAddresses)
        }
    }

    /**
     * The predictions are added only while the text they were asked for is still the last one.
     */
    private fun addPredictions(query: String, savedAddresses: List<PlaceAutocomplete>) {
        val request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(token)
            .setQuery(query)
            .build()
        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener { response ->
                if (query == lastQuery) {
                    show(savedAddresses + response.autocompletePredictions.map {
                        PlaceAutocomplete(it.getPrimaryText(null).toString(), it.getFullText(null).toString(),
                            isGooglePrediction = true, placeId = it.placeId)
                    })
                }
            }
            .addOnFailureListener { it.printStackTrace() }
    }

    private fun show(suggestions: List<PlaceAutocomplete>) {
        resultList = suggestions
        if (suggestions.isEmpty()) notifyDataSetInvalidated() else notifyDataSetChanged()
    }

    companion object {
        private var token: AutocompleteSessionToken = AutocompleteSessionToken.newInstance()

        /**
         * Starts a new autocomplete session, e.g. when an address field gains focus.
         */
        fun refreshAutocompleteToken() {
            token = AutocompleteSessionToken.newInstance()
        }

        fun getToken(): AutocompleteSessionToken = token
    }
}
