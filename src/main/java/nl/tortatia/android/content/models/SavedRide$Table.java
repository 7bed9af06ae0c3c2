/*
 * Names the SavedRide table and its eight columns as constants whose values equal the column names
 * used by the adapter.
 */
package nl.tortatia.android.content.models;

public final class SavedRide$Table {
  public static final String TABLE_NAME = "SavedRide";

  public static final String ID = "id";

  public static final String USERID = "userId";

  public static final String NAME = "name";

  public static final String DEPLOC = "depLoc";

  public static final String DESTLOC = "destLoc";

  public static final String DISTANCE = "distance";

  public static final String SYNCED = "synced";

  public static final String TYPE = "type";
}
