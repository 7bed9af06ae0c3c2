package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.tortatia.android.content.migrations.Migration10;
import nl.tortatia.android.content.migrations.Migration11;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.content.models.Car$Adapter;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.Contact$Adapter;
import nl.tortatia.android.content.models.Location;
import nl.tortatia.android.content.models.Location$Adapter;
import nl.tortatia.android.content.models.MonthReport;
import nl.tortatia.android.content.models.MonthReport$Adapter;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.content.models.Ride$Adapter;
import nl.tortatia.android.content.models.SavedInfo;
import nl.tortatia.android.content.models.SavedInfo$Adapter;
import nl.tortatia.android.content.models.SavedLocation;
import nl.tortatia.android.content.models.SavedLocation$Adapter;
import nl.tortatia.android.content.models.SavedRide;
import nl.tortatia.android.content.models.SavedRide$Adapter;

/**
 * Registers eight model tables, their generated adapters and two migrations with DBFlow for the
 * database named TortatiaDatabase at version 12.
 */
public final class TortatiaDatabase$Database extends BaseDatabaseDefinition {
    public TortatiaDatabase$Database(DatabaseHolder holder) {
        // Each table class is mapped to this definition, so a lookup by model class in the holder
        // finds this database.
        Class table = SavedRide.class;
        holder.putDatabaseForTable(table, this);
        table = MonthReport.class;
        holder.putDatabaseForTable(table, this);
        table = SavedInfo.class;
        holder.putDatabaseForTable(table, this);
        table = Contact.class;
        holder.putDatabaseForTable(table, this);
        table = Car.class;
        holder.putDatabaseForTable(table, this);
        table = Location.class;
        holder.putDatabaseForTable(table, this);
        table = Ride.class;
        holder.putDatabaseForTable(table, this);
        table = SavedLocation.class;
        holder.putDatabaseForTable(table, this);
        // Migrations are keyed by target version, each with its own list: Migration10 runs for
        // version 10 and Migration11 for version 11. No list is registered for version 12.
        List<Migration> migrations = new ArrayList<>();
        this.migrationMap.put(Integer.valueOf(10), migrations);
        migrations.add(new Migration10());
        migrations = new ArrayList<>();
        this.migrationMap.put(Integer.valueOf(11), migrations);
        migrations.add(new Migration11());
        // Every model goes through the same three steps: add the class to models, map its table
        // name to the class, and map the class to a new adapter. Keep all three in step when
        // adding a model, since a class missing from one map is not found by that lookup.
        List modelList = this.models;
        Class model = SavedRide.class;
        modelList.add(model);
        Map tableNames = this.modelTableNames;
        String tableName = "SavedRide";
        tableNames.put(tableName, model);
        Map adapters = this.modelAdapters;
        SavedRide$Adapter savedRideAdapter = new SavedRide$Adapter();
        adapters.put(model, savedRideAdapter);
        modelList = this.models;
        model = MonthReport.class;
        modelList.add(model);
        tableNames = this.modelTableNames;
        tableName = "MonthReport";
        tableNames.put(tableName, model);
        adapters = this.modelAdapters;
        MonthReport$Adapter monthReportAdapter = new MonthReport$Adapter();
        adapters.put(model, monthReportAdapter);
        modelList = this.models;
        model = SavedInfo.class;
        modelList.add(model);
        tableNames = this.modelTableNames;
        tableName = "SavedInfo";
        tableNames.put(tableName, model);
        adapters = this.modelAdapters;
        SavedInfo$Adapter savedInfoAdapter = new SavedInfo$Adapter();
        adapters.put(model, savedInfoAdapter);
        modelList = this.models;
        model = Contact.class;
        modelList.add(model);
        tableNames = this.modelTableNames;
        tableName = "Contact";
        tableNames.put(tableName, model);
        adapters = this.modelAdapters;
        Contact$Adapter contactAdapter = new Contact$Adapter();
        adapters.put(model, contactAdapter);
        modelList = this.models;
        model = Car.class;
        modelList.add(model);
        tableNames = this.modelTableNames;
        tableName = "Car";
        tableNames.put(tableName, model);
        adapters = this.modelAdapters;
        Car$Adapter carAdapter = new Car$Adapter();
        adapters.put(model, carAdapter);
        modelList = this.models;
        model = Location.class;
        modelList.add(model);
        tableNames = this.modelTableNames;
        tableName = "Location";
        tableNames.put(tableName, model);
        adapters = this.modelAdapters;
        Location$Adapter locationAdapter = new Location$Adapter();
        adapters.put(model, locationAdapter);
        modelList = this.models;
        model = Ride.class;
        modelList.add(model);
        tableNames = this.modelTableNames;
        tableName = "Ride";
        tableNames.put(tableName, model);
        adapters = this.modelAdapters;
        Ride$Adapter rideAdapter = new Ride$Adapter();
        adapters.put(model, rideAdapter);
        modelList = this.models;
        model = SavedLocation.class;
        modelList.add(model);
        tableNames = this.modelTableNames;
        tableName = "SavedLocation";
        tableNames.put(tableName, model);
        adapters = this.modelAdapters;
        SavedLocation$Adapter savedLocationAdapter = new SavedLocation$Adapter();
        adapters.put(model, savedLocationAdapter);
    }

    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    public final boolean backupEnabled() {
        return false;
    }

    public final String getDatabaseName() {
        return "TortatiaDatabase";
    }

    /**
     * The database version is 12, one above the highest migration key (11).
     */
    public final int getDatabaseVersion() {
        return 12;
    }

    /**
     * With this false, DBFlow does not turn on SQLite foreign key enforcement, so references
     * between these tables are not checked.
     */
    public final boolean isForeignKeysSupported() {
        return false;
    }
}
