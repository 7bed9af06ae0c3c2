package nl.tortatia.android.content.models;

/**
 * This is generated code. This provides a static reference to each column in the table {@link nl.tortatia.android.content.models.Ride}
 */
public final class Ride$Table {

  /**
   * Must match the name used in the CREATE and INSERT statements.
   */
  public static final String TABLE_NAME = "Ride";
/**
   * The autoincrementing primary key column, mapped to {@link Ride#_id}
   */
  public static final String _ID = "_id";

  /**
   * Maps to the plain `id` column, not to the autoincrement key _id.
   */
  public static final String ID = "id";

  public static final String USERID = "userId";


  public static final String FROMADDRESS = "fromAddress";

  public static final String TOADDRESS = "toAddress";

  public static final String ROUTE = "route";

  public static final String EXTRAINFO = "extraInfo";

  public static final String STARTMILEAGE = "startMileage";

  public static final String ENDMILEAGE = "endMileage";

  public static final String DEROUTEDISTANCE = "derouteDistance";

  public static final String DATE = "date";

  public static final String SYNCED = "synced";

  public static final String TYPE = "type";

  /**
   * Holds the referenced Car's id and is written from car.id.
   */
  public static final String CAR_CARID = "carId";

  public Ride$Table(){
  }

}
