/*
 * Maps the Location model onto the Location SQLite table for DBFlow. Writes go through
 * bindToStatement with the positional insert query, or through the two ContentValues binders;
 * reads go through loadFromCursor. Row identity rests on the id column, which is the primary key,
 * the where condition in exists and the caching key. Statement positions 1 to 10 follow the column
 * order of getInsertStatementQuery, and lastOpened passes through the registered Date type
 * converter as a long in both directions.
 */
package nl.tortatia.android.content.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Date;

/**
 * Implements the {@link ModelAdapter} for the {@link Location} model.
 */
public final class Location$Adapter extends ModelAdapter<Location> {
  public Location$Adapter() {
  }

  /**
   * Tells DBFlow which model class this adapter serves; it must agree with the type parameter.
   */
  @Override
  public final Class<Location> getModelClass() {
    return Location.class;
  }

  /**
   * Fills the ten placeholders of the insert statement, one per column, in the same order as
   * getInsertStatementQuery. A null field binds SQL NULL instead, because bindLong takes a
   * primitive long and unboxing a null Long would throw. Changing a column means changing both the
   * index here and the query.
   */
  @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement, Location model) {
    if(model.id != null) {
      sqLiteStatement.bindLong(1, model.id);
    } else {
      sqLiteStatement.bindNull(1);
    }

    if(model.userId != null) {
      sqLiteStatement.bindLong(2, model.userId);
    } else {
      sqLiteStatement.bindNull(2);
    }

    if(model.address != null) {
      sqLiteStatement.bindString(3, model.address);
    } else {
      sqLiteStatement.bindNull(3);
    }

    if(model.city != null) {
      sqLiteStatement.bindString(4, model.city);
    } else {
      sqLiteStatement.bindNull(4);
    }

    if(model.country != null) {
      sqLiteStatement.bindString(5, model.country);
    } else {
      sqLiteStatement.bindNull(5);
    }

    if(model.houseNumber != null) {
      sqLiteStatement.bindString(6, model.houseNumber);
    } else {
      sqLiteStatement.bindNull(6);
    }

    if(model.name != null) {
      sqLiteStatement.bindString(7, model.name);
    } else {
      sqLiteStatement.bindNull(7);
    }

    if(model.postCode != null) {
      sqLiteStatement.bindString(8, model.postCode);
    } else {
      sqLiteStatement.bindNull(8);
    }

    if(model.sort != null) {
      sqLiteStatement.bindLong(9, model.sort);
    } else {
      sqLiteStatement.bindNull(9);
    }

    // The Date type converter turns lastOpened into its stored form, which is cast to Long; a null
    // result binds NULL at position 10.
    Long converteddate = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.lastOpened);
    if(converteddate != null) {
      sqLiteStatement.bindLong(10, converteddate);
    } else {
      sqLiteStatement.bindNull(10);
    }
  }

  /**
   * Writes all ten columns by name and puts an explicit null for absent values, so the column is
   * written as NULL rather than left out of the values.
   */
  @Override
  public final void bindToContentValues(ContentValues contentValues, Location model) {
    if(model.id != null) {
      contentValues.put("id", model.id);
    } else {
      contentValues.putNull("id");
    }

    if(model.userId != null) {
      contentValues.put("userId", model.userId);
    } else {
      contentValues.putNull("userId");
    }

    if(model.address != null) {
      contentValues.put("address", model.address);
    } else {
      contentValues.putNull("address");
    }

    if(model.city != null) {
      contentValues.put("city", model.city);
    } else {
      contentValues.putNull("city");
    }

    if(model.country != null) {
      contentValues.put("country", model.country);
    } else {
      contentValues.putNull("country");
    }

    if(model.houseNumber != null) {
      contentValues.put("houseNumber", model.houseNumber);
    } else {
      contentValues.putNull("houseNumber");
    }

    if(model.name != null) {
      contentValues.put("name", model.name);
    } else {
      contentValues.putNull("name");
    }

    if(model.postCode != null) {
      contentValues.put("postCode", model.postCode);
    } else {
      contentValues.putNull("postCode");
    }

    if(model.sort != null) {
      contentValues.put("sort", model.sort);
    } else {
      contentValues.putNull("sort");
    }

    Long converteddate = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.lastOpened);
    if(converteddate != null) {
      contentValues.put("lastOpened", converteddate);
    } else {
      contentValues.putNull("lastOpened");
    }
  }

  /**
   * Fills the values used for inserts by name, column for column the same as bindToContentValues,
   * id included, so a null id goes in as NULL.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Location model) {
    if(model.id != null) {
      values.put("id", model.id);
    } else {
      values.putNull("id");
    }

    if(model.userId != null) {
      values.put("userId", model.userId);
    } else {
      values.putNull("userId");
    }

    if(model.address != null) {
      values.put("address", model.address);
    } else {
      values.putNull("address");
    }

    if(model.city != null) {
      values.put("city", model.city);
    } else {
      values.putNull("city");
    }

    if(model.country != null) {
      values.put("country", model.country);
    } else {
      values.putNull("country");
    }

    if(model.houseNumber != null) {
      values.put("houseNumber", model.houseNumber);
    } else {
      values.putNull("houseNumber");
    }

    if(model.name != null) {
      values.put("name", model.name);
    } else {
      values.putNull("name");
    }

    if(model.postCode != null) {
      values.put("postCode", model.postCode);
    } else {
      values.putNull("postCode");
    }

    if(model.sort != null) {
      values.put("sort", model.sort);
    } else {
      values.putNull("sort");
    }

    Long converteddate = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.lastOpened);
    if(converteddate != null) {
      values.put("lastOpened", converteddate);
    } else {
      values.putNull("lastOpened");
    }
  }

  /**
   * Runs a select on Location filtered by the id condition from getPrimaryModelWhere and reports
   * whether any row comes back.
   */
  @Override
  public final boolean exists(Location model) {
    return new Select().from(Location.class).where(getPrimaryModelWhere(model)).hasData();
  }

  /**
   * Copies each column present in the cursor into the model. When a column is not in the result,
   * getColumnIndex returns -1 and the field keeps its current value, while a present SQL NULL sets
   * the field to null. This lets a partial projection load into an existing model without clearing
   * its other fields.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, Location model) {
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1) {
      if(cursor.isNull(index_id)) {
        model.id = null;
      } else {
        model.id = cursor.getLong(index_id);
      }
    }

    int index_userId = cursor.getColumnIndex("userId");
    if(index_userId != -1) {
      if(cursor.isNull(index_userId)) {
        model.userId = null;
      } else {
        model.userId = cursor.getLong(index_userId);
      }
    }

    int index_address = cursor.getColumnIndex("address");
    if(index_address != -1) {
      if(cursor.isNull(index_address)) {
        model.address = null;
      } else {
        model.address = cursor.getString(index_address);
      }
    }

    int index_city = cursor.getColumnIndex("city");
    if(index_city != -1) {
      if(cursor.isNull(index_city)) {
        model.city = null;
      } else {
        model.city = cursor.getString(index_city);
      }
    }

    int index_country = cursor.getColumnIndex("country");
    if(index_country != -1) {
      if(cursor.isNull(index_country)) {
        model.country = null;
      } else {
        model.country = cursor.getString(index_country);
      }
    }

    int index_houseNumber = cursor.getColumnIndex("houseNumber");
    if(index_houseNumber != -1) {
      if(cursor.isNull(index_houseNumber)) {
        model.houseNumber = null;
      } else {
        model.houseNumber = cursor.getString(index_houseNumber);
      }
    }

    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1) {
      if(cursor.isNull(index_name)) {
        model.name = null;
      } else {
        model.name = cursor.getString(index_name);
      }
    }

    int index_postCode = cursor.getColumnIndex("postCode");
    if(index_postCode != -1) {
      if(cursor.isNull(index_postCode)) {
        model.postCode = null;
      } else {
        model.postCode = cursor.getString(index_postCode);
      }
    }

    int index_sort = cursor.getColumnIndex("sort");
    if(index_sort != -1) {
      if(cursor.isNull(index_sort)) {
        model.sort = null;
      } else {
        model.sort = cursor.getLong(index_sort);
      }
    }

    int index_lastOpened = cursor.getColumnIndex("lastOpened");
    if(index_lastOpened != -1) {
      if(cursor.isNull(index_lastOpened)) {
        model.lastOpened = null;
      } else {
        // Reads the stored long and turns it back into a Date through the same converter used when
        // binding.
        model.lastOpened = (Date) FlowManager.getTypeConverterForClass(Date.class).getModelValue(cursor.getLong(index_lastOpened));
      }
    }
  }

  /**
   * Turns on model caching keyed on the id column; getCachingId, getCachingIdFromCursorIndex and
   * getCachingColumnName must all refer to that same value.
   */
  @Override
  public boolean hasCachingId() {
    return true;
  }

  @Override
  public Object getCachingId(
      Location model) {
    return model.id;
  }

  /**
   * Reads the caching key straight from the cursor as a long, matching the Long held in model.id.
   */
  @Override
  public Object getCachingIdFromCursorIndex(
      Cursor cursor, int index) {
    return cursor.getLong(index);
  }

  /**
   * Returns the where condition that retrieves the primary model.
   */
  public final ConditionQueryBuilder<Location> getPrimaryModelWhere(
      Location model) {
    // Builds the condition id = model.id, which exists uses to look up this model's row.
    return new ConditionQueryBuilder<Location>(Location.class, Condition.column("id").is(model.id));
  }

  /**
   * Returns the primary key condition with a placeholder argument.
   */
  public final ConditionQueryBuilder<Location> createPrimaryModelWhere() {
    // The same id condition, with a placeholder instead of a concrete id, for a value bound later.
    return new ConditionQueryBuilder<Location>(Location.class, Condition.column("id").is("?"));
  }

  @Override
  public final Location newInstance() {
    return new Location();
  }

  @Override
  public final String getCachingColumnName() {
    return "id";
  }

  @Override
  public String getCreationQuery() {
    // Declaring id as INTEGER with PRIMARY KEY(id) makes it an alias of the SQLite rowid, so a row
    // inserted with a NULL id gets a fresh number. IF NOT EXISTS makes repeated creation a no-op.
    return "CREATE TABLE IF NOT EXISTS `Location`(`id` INTEGER, `userId` INTEGER, `address` TEXT, `city` TEXT, `country` TEXT, `houseNumber` TEXT, `name` TEXT, `postCode` TEXT, `sort` INTEGER, `lastOpened` INTEGER, PRIMARY KEY(`id`));";
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The column names are upper-cased here, and SQLite matches identifiers case-insensitively, so
    // they still hit the columns created above. The order of this list fixes the indices used in
    // bindToStatement.
    return "INSERT INTO `Location` (`ID`, `USERID`, `ADDRESS`, `CITY`, `COUNTRY`, `HOUSENUMBER`, `NAME`, `POSTCODE`, `SORT`, `LASTOPENED`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public String getTableName() {
    // Must match the name in getCreationQuery and Location$Table.TABLE_NAME.
    return "Location";
  }
}
