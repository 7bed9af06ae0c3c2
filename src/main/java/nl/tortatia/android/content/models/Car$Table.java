/*
 * Holds the Car table's name and each of its six column names as string constants; each value
 * matches the spelling in Car$Adapter's CREATION_QUERY.
 */
package nl.tortatia.android.content.models;

/**
 * This is generated code. Please do not modify
 */
public final class Car$Table {
  public static final String TABLE_NAME = "Car";

  public static final String USERID = "userId";

  public static final String PLATE = "plate";

  public static final String TYPE = "type";

  public static final String CURRENTLOCATION = "currentLocation";

  public static final String CURRENTMILEAGE = "currentMileage";

  public static final String ID = "id";
}
