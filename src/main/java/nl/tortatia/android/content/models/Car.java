package nl.tortatia.android.content.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

import nl.tortatia.android.utils.PrefUtils;

/**
 * Columns are mapped by Car$Adapter. The rides list is not a column and only travels through the
 * Parcel.
 */
public class Car extends BaseModel implements Parcelable
{
    public Long id;
    public Long userId;
    public String plate;
    public String type;
    public String currentLocation;
    public Long currentMileage;

    private List<Ride> rides;

    public Car()
    {
    }

    /**
     * Will find the latest ride for the given car, if known in local SQLite DB.
     * @return latest ride or null
     */
    public Ride getLatestRide()
    {
        // Query errors are swallowed, so null means either no ride for this car or a failed query.
        Ride ride = null;
        try
        {
            // Sorting by date descending with querySingle returns the most recent ride.
            ride = new Select()
                    .from(Ride.class)
                    .where(Condition.column("carId").is(id))
                    .orderBy(OrderBy.columns("date").descending())
                    .querySingle();
        }
        catch(Exception e)
        {
            // ignore, null is returned
        }

        return ride;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Car)
        {
            // Two cars are equal when their ids are equal. The other fields are ignored. A car
            // without an id equals only itself.
            return obj == this || (id != null && id.equals(((Car)obj).id));
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * Uses the Context to return true if this Car represents the one selected in Preferences
     * @param context Non-null context object
     * @return Whether this car is selected in preferences
     */
    public boolean isSelected(Context context)
    {
        // Reads -1L when no car is selected in preferences.
        final long selectedCarId = PrefUtils.get(context, PrefUtils.getVehicleKey(context), -1L);
        return id != null && selectedCarId == id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the read order in Car(Parcel). writeValue keeps null Long
        // fields null.
        dest.writeValue(this.id);
        dest.writeValue(this.userId);
        dest.writeString(this.plate);
        dest.writeString(this.type);
        dest.writeString(this.currentLocation);
        dest.writeValue(this.currentMileage);
        dest.writeTypedList(this.rides);
    }

    protected Car(Parcel in)
    {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.plate = in.readString();
        this.type = in.readString();
        this.currentLocation = in.readString();
        this.currentMileage = (Long) in.readValue(Long.class.getClassLoader());
        // If rides was null when written, this reads back null rather than an empty list.
        this.rides = in.createTypedArrayList(Ride.CREATOR);
    }

    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>()
    {
        @Override
        public Car createFromParcel(Parcel source)
        {
            return new Car(source);
        }

        @Override
        public Car[] newArray(int size)
        {
            return new Car[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    interface RidesReadyListener
    {
        void onRidesReady(List<Ride> rides);
    }
}
