// Replacement of the Google Places SDK (com.google.android.libraries.places) for this app: the details
// of a place; a field that was not asked for is null.
package com.google.android.libraries.places.api.model;

public final class Place {

    public enum Field { NAME, ADDRESS }

    private final String name;
    private final String address;

    public Place(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
