/*
 * Holds one contact record that DBFlow persists through BaseModel and Contact$Adapter, and that
 * can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same eleven fields in the same order, so a field added to one must be
 * added to the other at the same position. The referenced Location travels inside the parcel as a
 * nested Parcelable.
 */
package nl.tortatia.android.content.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

public class Contact extends BaseModel implements Parcelable {

    public Long id;

    public Long userId;

    public String city;

    public String company;

    public String firstName;

    public String lastName;

    public String middleName;

    public String type;

    public Date lastOpened;

    public Integer isFavorite;

    public Location location;

    /**
     * Replaces a null company with "" and stores that back in the field, so a save after this call
     * writes an empty string instead of NULL; the name and type getters below do the same.
     */
    public String getCompany() {
        if (this.company == null) this.company = "";
        return company;
    }

    public String getFirstName() {
        if (this.firstName == null) this.firstName = "";
        return firstName;
    }

    public String getLastName() {
        if (this.lastName == null) this.lastName = "";
        return lastName;
    }

    public String getMiddleName() {
        if (this.middleName == null) this.middleName = "";
        return middleName;
    }

    public String getType() {
        if (this.type == null) this.type = "";
        return type;
    }

    public Date getLastOpened() {
        return lastOpened;
    }

    public void setLastOpened(Date lastOpened) {
        this.lastOpened = lastOpened;
    }

    public Integer getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Integer isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed number with its type so a null id or userId survives the
        // round trip, while writeString carries null strings itself.
        dest.writeValue(this.id);
        dest.writeValue(this.userId);
        dest.writeString(this.city);
        dest.writeString(this.company);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.middleName);
        dest.writeString(this.type);
        // -1 marks a missing date
        dest.writeLong(this.lastOpened != null ? this.lastOpened.getTime() : -1);
        dest.writeValue(this.isFavorite);
        // Location must itself be Parcelable; the constructor reads it back with Location's class
        // loader.
        dest.writeParcelable(this.location, flags);
    }

    public Contact() {
    }

    protected Contact(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.city = in.readString();
        this.company = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.middleName = in.readString();
        this.type = in.readString();
        long tmpLastOpened = in.readLong();
        this.lastOpened = tmpLastOpened == -1 ? null : new Date(tmpLastOpened);
        this.isFavorite = (Integer) in.readValue(Integer.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Contact from a parcel
     * through the protected constructor.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
