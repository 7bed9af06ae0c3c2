package nl.tortatia.android.content.models;

/**
 * Table and column names of the {@link Location} model.
 */
public final class Location$Table {
  /**
   * These names must stay equal to the columns in Location$Adapter's creation query, insert query
   * and binding keys. Renaming a column here alone breaks queries built from these constants.
   */
  public static final String TABLE_NAME = "Location";

  /**
   * This column references the {@link Location#id} variable.
   */
  public static final String ID = "id";

  /**
   * This column references the {@link Location#userId} variable.
   */
  public static final String USERID = "userId";

  /**
   * This column references the {@link Location#address} variable.
   */
  public static final String ADDRESS = "address";

  /**
   * This column references the {@link Location#city} variable.
   */
  public static final String CITY = "city";

  /**
   * This column references the {@link Location#country} variable.
   */
  public static final String COUNTRY = "country";

  /**
   * This column references the {@link Location#houseNumber} variable.
   */
  public static final String HOUSENUMBER = "houseNumber";

  /**
   * This column references the {@link Location#name} variable.
   */
  public static final String NAME = "name";

  /**
   * This column references the {@link Location#postCode} variable.
   */
  public static final String POSTCODE = "postCode";

  /**
   * This column references the {@link Location#sort} variable.
   */
  public static final String SORT = "sort";

  /**
   * This column references the {@link Location#lastOpened} variable.
   */
  public static final String LASTOPENED = "lastOpened";
}
