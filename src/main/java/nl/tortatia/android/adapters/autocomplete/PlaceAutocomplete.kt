/*
 * Holds one place suggestion for address autocomplete and renders it as text, putting the name in
 * front only when the address does not already contain it.
 */
package nl.tortatia.android.adapters.autocomplete

class PlaceAutocomplete (var name: String? = null, var address: String = "", var extra: String? = null, val isGooglePrediction: Boolean = false, val placeId: String = "") {
    override fun toString(): String {
        return if (name != null && !address.contains(name!!)) "$name, $address" else address
    }
}
