// Replacement of the Google Places SDK (com.google.android.libraries.places) for this app: place
// suggestions and place details answered by Android's Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Places {

    private static final int MAX_PREDICTIONS = 5;
    private static volatile Context appContext;

    private Places() {
    }

    /** The key is not used: the Geocoder needs none. */
    public static void initialize(Context context, String apiKey) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) throw new IllegalStateException("Places must be initialized first");
        return new GeocoderClient(new Geocoder(context.getApplicationContext()));
    }

    /** Suggestions are the Geocoder's matches of the query; each one's place id leads to its details. */
    private static final class GeocoderClient implements PlacesClient {
        // place id -> the Geocoder's address that it was made from (ids of this process's suggestions)
        private static final Map<String, Address> PLACES = new ConcurrentHashMap<>();
        private static final Executor EXECUTOR = Executors.newCachedThreadPool();

        private final Geocoder geocoder;

        GeocoderClient(Geocoder geocoder) {
            this.geocoder = geocoder;
        }

        /**
         * Suggestions come from the platform Geocoder, at most five of them, rather than from the
         * Places web service; the request's session token is ignored.
         */
        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            TaskCompletionSource<FindAutocompletePredictionsResponse> result = new TaskCompletionSource<>();
            String query = request.getQuery() == null ? "" : request.getQuery().trim();
            if (query.isEmpty()) {
                result.setResult(new FindAutocompletePredictionsResponse(new ArrayList<>()));
            } else if (Build.VERSION.SDK_INT >= 33) {
                geocoder.getFromLocationName(query, MAX_PREDICTIONS, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        result.setResult(predictions(addresses));
                    }

                    @Override
                    public void onError(String errorMessage) {
                        result.setException(new IOException(errorMessage));
                    }
                });
            } else {
                EXECUTOR.execute(() -> {
                    try {
                        result.setResult(predictions(geocoder.getFromLocationName(query, MAX_PREDICTIONS)));
                    } catch (IOException | RuntimeException e) {
                        result.setException(e);
                    }
                });
            }
            return result.getTask();
        }

        /**
         * Answers at once from the addresses kept by this process's earlier predictions, so a real
         * Google place id fails with IllegalArgumentException, unlike the SDK, which looks any
         * place id up over the network; only NAME and ADDRESS can be filled.
         */
        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            Address address = PLACES.get(request.getPlaceId());
            if (address == null) {
                return Tasks.forException(new IllegalArgumentException("Unknown place id: " + request.getPlaceId()));
            }
            List<Place.Field> fields = request.getPlaceFields();
            return Tasks.forResult(new FetchPlaceResponse(new Place(
                    fields.contains(Place.Field.NAME) ? address.getFeatureName() : null,
                    fields.contains(Place.Field.ADDRESS) ? fullText(address) : null)));
        }

        private static FindAutocompletePredictionsResponse predictions(List<Address> addresses) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (addresses != null) {
                for (Address address : addresses) {
                    String full = fullText(address);
                    if (full == null) continue;
                    // These ids are built from coordinates and address text, not the SDK's lasting
                    // place ids, so they mean something only within this process.
                    String placeId = address.getLatitude() + "," + address.getLongitude() + ";" + full;
                    PLACES.put(placeId, address);
                    String primary = address.getFeatureName() != null ? address.getFeatureName() : full.split(", ")[0];
                    String secondary = full.startsWith(primary + ", ") ? full.substring(primary.length() + 2) : full;
                    predictions.add(new AutocompletePrediction(placeId, primary, secondary, full));
                }
            }
            return new FindAutocompletePredictionsResponse(predictions);
        }

        /** The address lines joined with ", "; the feature name when there are none; else null. */
        private static String fullText(Address address) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) == null) continue;
                if (sb.length() > 0) sb.append(", ");
                sb.append(address.getAddressLine(i));
            }
            return sb.length() > 0 ? sb.toString() : address.getFeatureName();
        }
    }
}
