package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * Holds the app's database definitions and type converters; FlowManager.init(Context) creates it.
 * Dates are stored as milliseconds.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
        new TortatiaDatabase$Database(this);
    }
}
