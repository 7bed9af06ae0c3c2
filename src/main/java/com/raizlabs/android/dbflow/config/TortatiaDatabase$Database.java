/*
 * Binds each listed model class to this definition in the shared DatabaseHolder, then fills the
 * migration map, model list, table-name map and adapter map inherited from BaseDatabaseDefinition.
 * DBFlow reads those collections and the fixed settings returned by the getters below. Adding a
 * table means adding it in all four places in the constructor.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

import nl.tortatia.android.content.AppDatabase;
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
    /**
     * The holder registration lets a lookup by model class reach this definition. The models list,
     * modelTableNames and modelAdapters are what this definition itself exposes for each table.
     */
    public TortatiaDatabase$Database(DatabaseHolder holder) {
        holder.putDatabaseForTable(SavedRide.class, this);
        holder.putDatabaseForTable(MonthReport.class, this);
        holder.putDatabaseForTable(SavedInfo.class, this);
        holder.putDatabaseForTable(Contact.class, this);
        holder.putDatabaseForTable(Car.class, this);
        holder.putDatabaseForTable(Location.class, this);
        holder.putDatabaseForTable(Ride.class, this);
        holder.putDatabaseForTable(SavedLocation.class, this);
        // Migrations are grouped in one list per version key, here 10 and 11. The list is put into
        // the map before it is filled, which works because the map keeps the same list object.
        List<Migration> migrations = new ArrayList<>();
        this.migrationMap.put(10, migrations);
        migrations.add(new Migration10());
        // A fresh list is needed here, since re-using the first one would place Migration11 under
        // key 10 as well.
        migrations = new ArrayList<>();
        this.migrationMap.put(11, migrations);
        migrations.add(new Migration11());
        this.models.add(SavedRide.class);
        // The string key is the table name used to find the model class by name, so it must stay
        // in step with the model's table.
        this.modelTableNames.put("SavedRide", SavedRide.class);
        this.modelAdapters.put(SavedRide.class, new SavedRide$Adapter());
        this.models.add(MonthReport.class);
        this.modelTableNames.put("MonthReport", MonthReport.class);
        this.modelAdapters.put(MonthReport.class, new MonthReport$Adapter());
        this.models.add(SavedInfo.class);
        this.modelTableNames.put("SavedInfo", SavedInfo.class);
        this.modelAdapters.put(SavedInfo.class, new SavedInfo$Adapter());
        this.models.add(Contact.class);
        this.modelTableNames.put("Contact", Contact.class);
        this.modelAdapters.put(Contact.class, new Contact$Adapter());
        this.models.add(Car.class);
        this.modelTableNames.put("Car", Car.class);
        this.modelAdapters.put(Car.class, new Car$Adapter());
        this.models.add(Location.class);
        this.modelTableNames.put("Location", Location.class);
        this.modelAdapters.put(Location.class, new Location$Adapter());
        this.models.add(Ride.class);
        this.modelTableNames.put("Ride", Ride.class);
        this.modelAdapters.put(Ride.class, new Ride$Adapter());
        this.models.add(SavedLocation.class);
        this.modelTableNames.put("SavedLocation", SavedLocation.class);
        this.modelAdapters.put(SavedLocation.class, new SavedLocation$Adapter());
    }

    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    public final boolean backupEnabled() {
        return false;
    }

    /**
     * The name is read from AppDatabase.NAME rather than written here, so changing that constant
     * changes which database this definition refers to.
     */
    public final String getDatabaseName() {
        return AppDatabase.NAME;
    }

    /**
     * Version 12 is one above the highest migration key, 11.
     */
    public final int getDatabaseVersion() {
        return 12;
    }

    /**
     * Returning false means DBFlow does not turn on foreign-key enforcement for this database.
     */
    public final boolean isForeignKeysSupported() {
        return false;
    }
}
