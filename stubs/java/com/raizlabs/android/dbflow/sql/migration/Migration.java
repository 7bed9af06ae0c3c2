package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * A replacement of DBFlow's Migration, written for this app: a change to an older database,
 * registered under the version it leads to (BaseDatabaseDefinition.migrationMap). An upgrade runs
 * onPreMigrate, then migrate.
 */
public interface Migration {

    void onPreMigrate();

    void migrate(SQLiteDatabase database);
}
