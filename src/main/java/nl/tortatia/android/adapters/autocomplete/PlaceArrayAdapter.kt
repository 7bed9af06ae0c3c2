package nl.tortatia.android.adapters.autocomplete

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.concurrent.TimeUnit
import nl.tortatia.android.utils.DatabaseHelper

/**
 * Suggestions for an address field: the saved addresses whose name or address contains the typed
 * text, then the predictions of the Places client. A prediction holds only a place id; its
 * address is fetched when it is picked, with the same session token.
 */
class PlaceArrayAdapter(context: Context, resource: Int, private val placesClient: PlacesClient) :
    ArrayAdapter<PlaceAutocomplete>(context, resource) {

    private var resultList: List<PlaceAutocomplete> = emptyList()

    override fun getCount() = resultList.size

    override fun getItem(position: Int): PlaceAutocomplete = resultList[position]

    override fun getFilter(): Filter = object : Filter() {
        // Runs on a worker thread, so the lookups may block.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            if (!constraint.isNullOrEmpty()) {
                val suggestions = getSavedAddresses(constraint) + getPredictions(constraint)
                results.values = suggestions
                results.count = suggestions.size
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results != null && results.count > 0) {
                resultList = results.values as List<PlaceAutocomplete>
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

    private fun getSavedAddresses(constraint: CharSequence) =
        DatabaseHelper.getContactsByConstraint(constraint).map {
            PlaceAutocomplete(it.firstName, it.lastName ?: "", it.company)
        }

    /**
     * No predictions when the lookup fails or takes longer than a minute.
     */
    private fun getPredictions(constraint: CharSequence): List<PlaceAutocomplete> {
        val request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(token)
            .setQuery(constraint.toString())
            .build()
        return try {
            Tasks.await(placesClient.findAutocompletePredictions(request), 60, TimeUnit.SECONDS)
                .autocompletePredictions.map {
                    PlaceAutocomplete(it.getPrimaryText(null).toString(), it.getFullText(null).toString(),
                        isGooglePrediction = true, placeId = it.placeId)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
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
