/*
 * Row model for a saved ride that is also a Parcelable, so it can be stored through
 * SavedRide$Adapter and passed through a Parcel. Identity is based on id: equals compares ids and
 * hashCode follows the id when it is set. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. copyFrom and the copy constructor duplicate all eight fields.
 */
package nl.tortatia.android.content.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SavedRide extends BaseModel implements Parcelable {
    public Long id;

    public Long userId;

    public String name;

    public String depLoc;

    public String destLoc;

    public Integer distance;

    public Integer synced;

    public String type;

    /**
     * Rides are equal when both ids hold the same value. If either id is null, the unboxing throws
     * and the catch returns false, so a ride without an id equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SavedRide savedRide = (SavedRide) o;
        try {
            return this.id.longValue() == savedRide.id.longValue();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the id's hash when the id is set and otherwise falls back to the superclass hash, in
     * line with equals treating id-less rides as distinct.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    public SavedRide(SavedRide savedRide) {
        copyFrom(savedRide);
    }

    /**
     * Copies references to all eight fields. The fields are immutable boxed numbers and strings,
     * so later assigning a field on one ride does not affect the other.
     */
    public void copyFrom(SavedRide rhs) {
        this.id = rhs.id;
        this.userId = rhs.userId;
        this.name = rhs.name;
        this.depLoc = rhs.depLoc;
        this.destLoc = rhs.destLoc;
        this.distance = rhs.distance;
        this.synced = rhs.synced;
        this.type = rhs.type;
    }

    public SavedRide() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue is used for the boxed numbers so that a null survives the round trip, and
     * writeString also carries null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.depLoc);
        dest.writeString(this.destLoc);
        dest.writeValue(this.distance);
        dest.writeValue(this.synced);
        dest.writeString(this.type);
    }

    /**
     * Reads in exactly the order that writeToParcel wrote, so a new field must be added at the
     * same position in both.
     */
    protected SavedRide(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.depLoc = in.readString();
        this.destLoc = in.readString();
        this.distance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.synced = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = in.readString();
    }

    public static final Parcelable.Creator<SavedRide> CREATOR = new Parcelable.Creator<SavedRide>() {
        @Override
        public SavedRide createFromParcel(Parcel source) {
            return new SavedRide(source);
        }

        @Override
        public SavedRide[] newArray(int size) {
            return new SavedRide[size];
        }
    };
}
