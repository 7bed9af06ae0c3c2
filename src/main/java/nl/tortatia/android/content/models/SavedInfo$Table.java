package nl.tortatia.android.content.models;

/**
 * This is generated code. This provides a static reference to each column in the table {@link nl.tortatia.android.content.models.SavedInfo}
 */
public final class SavedInfo$Table {

  /**
   * Must match the name in the CREATE and INSERT statements.
   */
  public static final String TABLE_NAME = "SavedInfo";

  /**
   * The primary key column and the caching column.
   */
  public static final String ID = "id";

  public static final String USERID = "userId";

  public static final String INFO = "info";

  public static final String SYNCED = "synced";

  public SavedInfo$Table(){
  }

}
