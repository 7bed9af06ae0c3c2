/*
 * Runs DBFlow queries against the local Contact, Car and Ride tables. Contact search matches a
 * substring of either name. The car lookup falls back to the signed-in user's latest ride and
 * stores that car's id in PrefUtils under the per-user vehicle key.
 */
package nl.tortatia.android.utils;

import android.content.Context;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.Ride;

public class DatabaseHelper {

    /**
     * Get list of contacts, constrained by first or lastname
     *
     * @param constraint the constraint
     * @return list of matching contacts
     */
    public static List<Contact> getContactsByConstraint(CharSequence constraint) {

        // The constraint is wrapped in % wildcards, so "an" matches "Hanna" or "Jansen". Hits on
        // either name are ordered by lastOpened and capped at 30 rows.
        return new Select()
                .from(Contact.class)
                .where(Condition.column("firstName").like("%" + constraint + "%"))
                .or(Condition.column("lastName").like("%" + constraint + "%"))
                .orderBy(false, "lastOpened")
                .limit(30)
                .queryList();
    }

    /**
     * Get current Car
     *
     * @param id Id of the car
     * @return Car
     */
    public static Car getCurrentCar(long id, Context context) {
        Car car = new Select()
                .from(Car.class)
                .where(Condition.column("id").eq(id))
                .querySingle();

        // No car has that id, so the user's rides are searched instead. If no user id is stored,
        // the filter uses -1. querySingle takes the first row of the date-descending order, which
        // is the latest ride.
        if (car == null) {
            Ride ride = new Select()
                    .from(Ride.class)
                    .where(Condition.column("userId").eq(PrefUtils.get(context, PrefUtils.USER_ID, -1L)))
                    .orderBy(OrderBy.columns("date").descending())
                    .querySingle();


            if (ride != null && ride.car != null) {
                car = ride.car;
                // Remembers the fallback car under getVehicleKey. If neither the car nor a ride
                // with a car is found, null is returned and nothing is saved.
                PrefUtils.save(context, PrefUtils.getVehicleKey(context), car.id.longValue());
            }
        }
        return car;
    }
}
