/*
 * Maps Car objects to and from rows of the SQLite table Car through DBFlow's ModelAdapter. Writes
 * go either through a compiled statement bound by position against INSERT_QUERY, or through
 * ContentValues keyed by column name. Reads copy cursor columns back onto a given Car. The id
 * column is the primary key, the caching key and the only condition in the primary-key where
 * clauses, so every lookup of a single car goes by id. The set and order of columns must stay in
 * step with the Car fields, Car$Table and CREATION_QUERY.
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
public final class Car$Adapter extends ModelAdapter<Car> {
  public Car$Adapter() {
  }

  @Override
  public Class<Car> getModelClass() {
    return Car.class;
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, Car car) {
    // Positions 1 to 6 follow the column order of INSERT_QUERY. Null fields are bound as SQL NULL,
    // because bindLong on a null Long would fail on unboxing. For example, a car with id 7 and no
    // plate binds 7 at 1 and NULL at 3.
    if (car.id != null) {
      statement.bindLong(1, car.id);
    }
    else {
      statement.bindNull(1);
    }
    if (car.userId != null) {
      statement.bindLong(2, car.userId);
    }
    else {
      statement.bindNull(2);
    }
    if (car.plate != null) {
      statement.bindString(3, car.plate);
    }
    else {
      statement.bindNull(3);
    }
    if (car.type != null) {
      statement.bindString(4, car.type);
    }
    else {
      statement.bindNull(4);
    }
    if (car.currentLocation != null) {
      statement.bindString(5, car.currentLocation);
    }
    else {
      statement.bindNull(5);
    }
    if (car.currentMileage != null) {
      statement.bindLong(6, car.currentMileage);
    }
    else {
      statement.bindNull(6);
    }
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, Car car) {
    if (car.id != null) {
      contentValues.put("id", car.id);
    }
    else {
      // putNull keeps the key present, so an update sets the column to NULL instead of leaving its
      // old value.
      contentValues.putNull("id");
    }
    if (car.userId != null) {
      contentValues.put("userId", car.userId);
    }
    else {
      contentValues.putNull("userId");
    }
    if (car.plate != null) {
      contentValues.put("plate", car.plate);
    }
    else {
      contentValues.putNull("plate");
    }
    if (car.type != null) {
      contentValues.put("type", car.type);
    }
    else {
      contentValues.putNull("type");
    }
    if (car.currentLocation != null) {
      contentValues.put("currentLocation", car.currentLocation);
    }
    else {
      contentValues.putNull("currentLocation");
    }
    if (car.currentMileage != null) {
      contentValues.put("currentMileage", car.currentMileage);
    }
    else {
      contentValues.putNull("currentMileage");
    }
  }

  @Override
  public void bindToInsertValues(ContentValues contentValues, Car car) {
    if (car.id != null) {
      contentValues.put("id", car.id);
    }
    else {
      contentValues.putNull("id");
    }
    if (car.userId != null) {
      contentValues.put("userId", car.userId);
    }
    else {
      contentValues.putNull("userId");
    }
    if (car.plate != null) {
      contentValues.put("plate", car.plate);
    }
    else {
      contentValues.putNull("plate");
    }
    if (car.type != null) {
      contentValues.put("type", car.type);
    }
    else {
      contentValues.putNull("type");
    }
    if (car.currentLocation != null) {
      contentValues.put("currentLocation", car.currentLocation);
    }
    else {
      contentValues.putNull("currentLocation");
    }
    if (car.currentMileage != null) {
      contentValues.put("currentMileage", car.currentMileage);
    }
    else {
      contentValues.putNull("currentMileage");
    }
  }

  @Override
  public boolean exists(Car car) {
    // Looks the row up only by id, through getPrimaryModelWhere.
    return new Select()
    .from(Car.class)
    .where(getPrimaryModelWhere(car))
    .hasData();
  }

  @Override
  public void loadFromCursor(Cursor cursor, Car car) {
    int index_id = cursor.getColumnIndex("id");
    // An index of -1 means the query did not select this column, so the field keeps its current
    // value rather than being cleared.
    if (index_id != -1) {
      // A SQL NULL is kept as Java null instead of being read as a number.
      if (cursor.isNull(index_id)) {
        car.id = null;
      }
      else {
        car.id = cursor.getLong(index_id);
      }
    }
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1) {
      if (cursor.isNull(index_userId)) {
        car.userId = null;
      }
      else {
        car.userId = cursor.getLong(index_userId);
      }
    }
    int index_plate = cursor.getColumnIndex("plate");
    if (index_plate != -1) {
      if (cursor.isNull(index_plate)) {
        car.plate = null;
      }
      else {
        car.plate = cursor.getString(index_plate);
      }
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1) {
      if (cursor.isNull(index_type)) {
        car.type = null;
      }
      else {
        car.type = cursor.getString(index_type);
      }
    }
    int index_currentLocation = cursor.getColumnIndex("currentLocation");
    if (index_currentLocation != -1) {
      if (cursor.isNull(index_currentLocation)) {
        car.currentLocation = null;
      }
      else {
        car.currentLocation = cursor.getString(index_currentLocation);
      }
    }
    int index_currentMileage = cursor.getColumnIndex("currentMileage");
    if (index_currentMileage != -1) {
      if (cursor.isNull(index_currentMileage)) {
        car.currentMileage = null;
      }
      else {
        car.currentMileage = cursor.getLong(index_currentMileage);
      }
    }
  }

  @Override
  public final Car newInstance() {
    return new Car();
  }

  @Override
  public Object getCachingId(Car car) {
    return car.id;
  }

  @Override
  public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
    // The index given must point at the id column, since the value is read as the long caching id.
    return cursor.getLong(index);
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
  public ConditionQueryBuilder<Car> getPrimaryModelWhere(Car car) {
    return new ConditionQueryBuilder<Car>(Car.class, Condition.column("id").is(car.id));
  }

  @Override
  public ConditionQueryBuilder<Car> createPrimaryModelWhere() {
    // The "?" placeholder is bound with an id later, unlike getPrimaryModelWhere, which embeds the
    // car's id.
    return new ConditionQueryBuilder<Car>(Car.class, Condition.column("id").is("?"));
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
   * IF NOT EXISTS makes running this against an existing table harmless; id is the primary key.
   */
  private static final String CREATION_QUERY = "CREATE TABLE IF NOT EXISTS `Car`(`id` INTEGER, `userId` INTEGER, `plate` TEXT, `type` TEXT, `currentLocation` TEXT, `currentMileage` INTEGER, PRIMARY KEY(`id`));";

  /**
   * SQLite column names are case-insensitive, so the upper-case names match the columns created
   * above.
   */
  private static final String INSERT_QUERY = "INSERT INTO `Car` (`ID`, `USERID`, `PLATE`, `TYPE`, `CURRENTLOCATION`, `CURRENTMILEAGE`) VALUES (?, ?, ?, ?, ?, ?)";

  private static final String TABLE_NAME = "Car";
}
