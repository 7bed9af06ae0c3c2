/*
 * Schema migration that adds a String column currentLocation and a Long column currentMileage to
 * the Car table, matching the columns Car$Adapter binds and reads.
 */
package nl.tortatia.android.content.migrations;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nl.tortatia.android.content.models.Car;

public class Migration11 extends AlterTableMigration<Car>
{
    public Migration11()
    {
        super(Car.class);
    }

    @Override
    public void onPreMigrate()
    {
        addColumn(String.class, "currentLocation");
        addColumn(Long.class, "currentMileage");
    }
}
