/*
 * Holds the Contact table name and its column names as constants, used by the adapter as
 * ContentValues keys, cursor lookups and where conditions.
 */
package nl.tortatia.android.content.models;

public final class Contact$Table {

  public static final String TABLE_NAME = "Contact";

  public static final String ID = "id";

  public static final String USERID = "userId";

  public static final String CITY = "city";

  public static final String COMPANY = "company";

  public static final String FIRSTNAME = "firstName";

  public static final String LASTNAME = "lastName";

  public static final String MIDDLENAME = "middleName";

  public static final String TYPE = "type";

  public static final String LASTOPENED = "lastOpened";

  public static final String ISFAVORITE = "isFavorite";

  /**
   * The location field is stored in this column as the id of the referenced Location.
   */
  public static final String LOCATION_LOCATIONID  = "locationID";

}
