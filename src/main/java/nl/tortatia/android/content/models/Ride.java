/*
 * A ride record that DBFlow stores through BaseModel and that Android can pass between components
 * as a Parcelable. It formats its departure date for display and treats two rides as equal when
 * their local _id or their id values match. writeToParcel and the Parcel constructor must stay in
 * step field by field.
 */
package nl.tortatia.android.content.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Ride extends BaseModel implements Parcelable {

    public Long id;

    public Long userId;

    /**
     * vertrekadres
     */
    public String fromAddress;

    /**
     * bestemmingsadres
     */
    public String toAddress;

    public String route;

    /**
     * opmerkingen van de gebruiker
     */
    public String extraInfo;

    /**
     * kilometerstand bij vertrek
     */
    public Long startMileage;

    /**
     * kilometerstand bij aankomst
     */
    public Long endMileage;

    public Long derouteDistance;

    /**
     * wanneer de gebruiker is vertrokken
     */
    public Date date;

    public Integer synced;

    public String type;

    public Car car;

    /**
     * Each new Ride gets its creation time in milliseconds as _id. The Parcel constructor
     * overwrites this with the parceled value.
     */
    Long _id = System.currentTimeMillis();

    public Ride() {
    }

    /**
     * Formats the date as weekday, day, month name and year in the device locale. A null date or
     * any formatting error yields an empty string.
     */
    public String getNiceDate() {
        String niceDate = "";
        try {
            DateFormat format = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());
            niceDate = format.format(date);
        } catch (Exception e) {
            //don't care
        }
        return niceDate;
    }

    /**
     * Gives hours and minutes on a 24-hour clock. A null date is not guarded here, so the
     * exception from format reaches the caller.
     */
    public String getTime() {
        DateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(date);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Ride) {
            try {
                // The || stops after the first test when the _id values match, so a null id is not
                // reached then. Any null that is reached throws, and the catch turns that into
                // false.
                return (((Ride) o)._id.longValue() == this._id.longValue() || ((Ride) o).id.longValue() == this.id.longValue());
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Constant: equals matches on _id or on id, and only a constant hash agrees with that for
     * every pair of equal rides.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.userId);
        dest.writeString(this.fromAddress);
        dest.writeString(this.toAddress);
        dest.writeString(this.route);
        dest.writeString(this.extraInfo);
        dest.writeValue(this.startMileage);
        dest.writeValue(this.endMileage);
        dest.writeValue(this.derouteDistance);
        // The date is sent as epoch milliseconds, with -1 marking a null date.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeValue(this.synced);
        dest.writeString(this.type);
        // Car is written as a nested Parcelable and read back with Car's class loader.
        dest.writeParcelable(this.car, flags);
        dest.writeValue(this._id);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later field.
     */
    protected Ride(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.fromAddress = in.readString();
        this.toAddress = in.readString();
        this.route = in.readString();
        this.extraInfo = in.readString();
        this.startMileage = (Long) in.readValue(Long.class.getClassLoader());
        this.endMileage = (Long) in.readValue(Long.class.getClassLoader());
        this.derouteDistance = (Long) in.readValue(Long.class.getClassLoader());
        long tmpDate = in.readLong();
        // Maps the -1 marker back to null. A real date one millisecond before the epoch would also
        // come back as null.
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.synced = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = in.readString();
        this.car = in.readParcelable(Car.class.getClassLoader());
        this._id = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android uses this factory to rebuild single Rides and arrays of Rides from a Parcel.
     */
    public static final Creator<Ride> CREATOR = new Creator<Ride>() {
        @Override
        public Ride createFromParcel(Parcel source) {
            return new Ride(source);
        }

        @Override
        public Ride[] newArray(int size) {
            return new Ride[size];
        }
    };
}
