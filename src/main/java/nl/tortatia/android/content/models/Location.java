/*
 * Holds one stored Location row as a DBFlow model and makes it Parcelable so it can be passed
 * between Android components. The parcel writer and the Parcel constructor must handle the fields
 * in the same order, and lastOpened travels as a long.
 */
package nl.tortatia.android.content.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

public class Location extends BaseModel implements Parcelable {

    public Long id;

    public Long userId;

    public String address;

    public String city;

    public String country;

    public String houseNumber;

    /**
     * Replaces a null houseNumber with an empty string and keeps it in the field, so a later save
     * stores "" rather than NULL.
     */
    public String getHouseNumber() {
        if (houseNumber == null) {
            houseNumber = "";
        }
        return houseNumber;
    }

    public String name;

    public String postCode;

    /**
     * Same rule for postCode: a null value becomes an empty string in the field itself.
     */
    public String getPostCode() {
        if (postCode == null) {
            postCode = "";
        }
        return postCode;
    }

    public Long sort;

    public Date lastOpened;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.userId);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.houseNumber);
        dest.writeString(this.name);
        dest.writeString(this.postCode);
        dest.writeValue(this.sort);
        // A null date is written as -1 milliseconds and the constructor maps -1 back to null, so a
        // Date at exactly -1 ms also reads back as null.
        dest.writeLong(lastOpened != null ? lastOpened.getTime() : -1);
    }

    public Location() {
    }

    protected Location(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.address = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.houseNumber = in.readString();
        this.name = in.readString();
        this.postCode = in.readString();
        this.sort = (Long) in.readValue(Long.class.getClassLoader());
        long millis = in.readLong();
        lastOpened = millis == -1 ? null : new Date(millis);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
