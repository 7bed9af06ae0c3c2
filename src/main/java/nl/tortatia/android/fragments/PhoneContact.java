/*
 * Holds a name and postal address read from the phone's contacts; equality and hash use both
 * fields, so a HashSet drops repeats.
 */
package nl.tortatia.android.fragments;

public class PhoneContact {
    public String name;
    public String address;

    /** Equal name and address: PhoneContactsFragment keeps one of each. */
    @Override
    public boolean equals(Object o) {
        return o instanceof PhoneContact && java.util.Objects.equals(name, ((PhoneContact) o).name)
                && java.util.Objects.equals(address, ((PhoneContact) o).address);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, address);
    }
}
