package nl.tortatia.android.fragments;

/**
 * One address-book entry: a display name and a comma-joined postal address.
 */
public class PhoneContact {
    public String name;
    public String address;
}
