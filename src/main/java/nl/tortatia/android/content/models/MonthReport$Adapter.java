/*
 * Maps MonthReport rows between SQLite and model objects for DBFlow. bindToStatement fills the
 * positional INSERT_QUERY, and bindToContentValues fills named values for inserts and updates.
 * loadFromCursor copies a row onto a model made by newInstance. The id string serves as the
 * primary key, the cache key and the only term of every where clause built here, so exists,
 * caching and updates all match on id alone.
 */
package nl.tortatia.android.content.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * This is generated code. Please do not modify
 */
public final class MonthReport$Adapter extends ModelAdapter<MonthReport> {
  /**
   * Maps MonthReport to the MonthReport table in the column order id, year, month, businessKm,
   * commuteKm, privateKm. MonthReport is a Kotlin class, so its columns go through its accessors.
   */
  public MonthReport$Adapter() {
  }

  @Override
  public Class<MonthReport> getModelClass() {
    return MonthReport.class;
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, MonthReport model) {
    // Indices are the 1-based parameter positions of INSERT_QUERY, so the order here has to follow
    // its column list; reordering one without the other stores values in the wrong columns.
    statement.bindString(1, model.getId());
    statement.bindLong(2, model.getYear());
    statement.bindLong(3, model.getMonth());
    statement.bindLong(4, model.getBusinessKm());
    statement.bindLong(5, model.getCommuteKm());
    statement.bindLong(6, model.getPrivateKm());
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, MonthReport model) {
    contentValues.put("id", model.getId());
    contentValues.put("year", model.getYear());
    contentValues.put("month", model.getMonth());
    contentValues.put("businessKm", model.getBusinessKm());
    contentValues.put("commuteKm", model.getCommuteKm());
    contentValues.put("privateKm", model.getPrivateKm());
  }

  @Override
  public void bindToInsertValues(ContentValues contentValues, MonthReport model) {
    // Inserts use the same values as updates, id included, so a new row keeps the model's own id
    // instead of getting one from the table.
    bindToContentValues(contentValues, model);
  }

  @Override
  public boolean exists(MonthReport model) {
    // Only the id is compared, so a report with the same id but other year or kilometre values
    // still counts as existing.
    return new Select()
    .from(MonthReport.class)
    .where(getPrimaryModelWhere(model))
    .hasData();
  }

  @Override
  public void loadFromCursor(Cursor cursor, MonthReport model) {
    // The columns are NOT NULL in the model, so a NULL in the table leaves the field unchanged.
    int index_id = cursor.getColumnIndex("id");
    // getColumnIndex gives -1 when the cursor lacks the column, as with a query selecting only
    // some columns; such fields also keep their current value.
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getString(index_id));
    }
    int index_year = cursor.getColumnIndex("year");
    if (index_year != -1 && !cursor.isNull(index_year)) {
      model.setYear(cursor.getInt(index_year));
    }
    int index_month = cursor.getColumnIndex("month");
    if (index_month != -1 && !cursor.isNull(index_month)) {
      model.setMonth(cursor.getInt(index_month));
    }
    int index_businessKm = cursor.getColumnIndex("businessKm");
    if (index_businessKm != -1 && !cursor.isNull(index_businessKm)) {
      model.setBusinessKm(cursor.getInt(index_businessKm));
    }
    int index_commuteKm = cursor.getColumnIndex("commuteKm");
    if (index_commuteKm != -1 && !cursor.isNull(index_commuteKm)) {
      model.setCommuteKm(cursor.getInt(index_commuteKm));
    }
    int index_privateKm = cursor.getColumnIndex("privateKm");
    if (index_privateKm != -1 && !cursor.isNull(index_privateKm)) {
      model.setPrivateKm(cursor.getInt(index_privateKm));
    }
  }

  @Override
  public final MonthReport newInstance() {
    return new MonthReport();
  }

  @Override
  public Object getCachingId(MonthReport model) {
    return model.getId();
  }

  @Override
  public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
    // The id column is TEXT, so the cache key is read as a string.
    return cursor.getString(index);
  }

  @Override
  public String getCachingColumnName() {
    return "id";
  }

  @Override
  public boolean hasCachingId() {
    return true;
  }

  @Override
  public ConditionQueryBuilder<MonthReport> getPrimaryModelWhere(MonthReport model) {
    return new ConditionQueryBuilder<MonthReport>(MonthReport.class, Condition.column("id").is(model.getId()));
  }

  @Override
  public ConditionQueryBuilder<MonthReport> createPrimaryModelWhere() {
    // Same clause as getPrimaryModelWhere, with "?" where the id goes, so it is not tied to one
    // model.
    return new ConditionQueryBuilder<MonthReport>(MonthReport.class, Condition.column("id").is("?"));
  }

  @Override
  public String getCreationQuery() {
    return CREATION_QUERY;
  }

  @Override
  protected final String getInsertStatementQuery() {
    return INSERT_QUERY;
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  /**
   * IF NOT EXISTS makes this a no-op once the table exists, so a column change here does not alter
   * a table already created.
   */
  private static final String CREATION_QUERY = "CREATE TABLE IF NOT EXISTS `MonthReport`(`id` TEXT, `year` INTEGER, `month` INTEGER, `businessKm` INTEGER, `commuteKm` INTEGER, `privateKm` INTEGER, PRIMARY KEY(`id`));";

  /**
   * SQLite identifiers are case-insensitive, so these uppercase names match the columns of
   * CREATION_QUERY.
   */
  private static final String INSERT_QUERY = "INSERT INTO `MonthReport` (`ID`, `YEAR`, `MONTH`, `BUSINESSKM`, `COMMUTEKM`, `PRIVATEKM`) VALUES (?, ?, ?, ?, ?, ?)";

  private static final String TABLE_NAME = "MonthReport";
}
