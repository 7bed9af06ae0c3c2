/*
 * Holds the name and schema version number of the app's local database.
 */
package nl.tortatia.android.content;

public class AppDatabase
{
    public static final String NAME = "TortatiaDatabase";
    static final int VERSION = 12;

}
