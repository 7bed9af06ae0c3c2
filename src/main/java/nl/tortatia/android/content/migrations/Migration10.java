/*
 * Schema migration that adds a text column named type to the SavedRide table during a database
 * upgrade.
 */
package nl.tortatia.android.content.migrations;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nl.tortatia.android.content.models.SavedRide;

public class Migration10 extends AlterTableMigration<SavedRide>
{
    public Migration10()
    {
        super(SavedRide.class);
    }

    @Override
    public void onPreMigrate()
    {
        addColumn(String.class, "type");
    }
}
