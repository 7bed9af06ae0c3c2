/*
 * Holds the SavedLocation table name and its column names as constants matching the literals the
 * adapter uses.
 */
package nl.tortatia.android.content.models;

public final class SavedLocation$Table {
  public static final String TABLE_NAME = "SavedLocation";

  public static final String ID = "id";

  public static final String USERID = "userId";

  public static final String LOCATION = "location";

  public static final String SYNCED = "synced";
}
