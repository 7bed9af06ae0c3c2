/*
 * Maps SavedLocation objects to and from the SavedLocation SQLite table through the DBFlow
 * ModelAdapter hooks. Writes go through bindToStatement for the prepared insert, or through the
 * two ContentValues binders. Reads fill an existing model from a Cursor. The id column is both the
 * primary key that exists tests and the caching key. Rows are bound by position, so the column
 * order in the creation query, the insert query and the bind indices must stay in step.
 */
package nl.tortatia.android.content.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class SavedLocation$Adapter extends ModelAdapter<SavedLocation> {
  public Class<SavedLocation> getModelClass() {
    return SavedLocation.class;
  }

  public String getTableName() {
    return "SavedLocation";
  }

  /**
   * Binds positions 1 to 4 to the placeholders of getInsertStatementQuery, using SQL NULL for any
   * null field. For example, id 5, userId null, location "a" and synced 1 bind as 5, NULL, "a", 1;
   * the Integer synced is widened to long for bindLong.
   */
  public void bindToStatement(SQLiteStatement statement, SavedLocation model) {
    if (model.id != null) {
      statement.bindLong(1, model.id);
    } else {
      statement.bindNull(1);
    }
    if (model.userId != null) {
      statement.bindLong(2, model.userId);
    } else {
      statement.bindNull(2);
    }
    if (model.location != null) {
      statement.bindString(3, model.location);
    } else {
      statement.bindNull(3);
    }
    if (model.synced != null) {
      statement.bindLong(4, model.synced);
    } else {
      statement.bindNull(4);
    }
  }

  /**
   * Puts every column, id included, keyed by its lower-case column name. A null field becomes an
   * explicit null entry rather than being omitted.
   */
  public void bindToContentValues(ContentValues values, SavedLocation model) {
    if (model.id != null) {
      values.put("id", model.id);
    } else {
      values.putNull("id");
    }
    if (model.userId != null) {
      values.put("userId", model.userId);
    } else {
      values.putNull("userId");
    }
    if (model.location != null) {
      values.put("location", model.location);
    } else {
      values.putNull("location");
    }
    if (model.synced != null) {
      values.put("synced", model.synced);
    } else {
      values.putNull("synced");
    }
  }

  /**
   * Fills exactly the same keys and values as bindToContentValues, so a null id is also put as an
   * explicit null here.
   */
  public void bindToInsertValues(ContentValues values, SavedLocation model) {
    if (model.id != null) {
      values.put("id", model.id);
    } else {
      values.putNull("id");
    }
    if (model.userId != null) {
      values.put("userId", model.userId);
    } else {
      values.putNull("userId");
    }
    if (model.location != null) {
      values.put("location", model.location);
    } else {
      values.putNull("location");
    }
    if (model.synced != null) {
      values.put("synced", model.synced);
    } else {
      values.putNull("synced");
    }
  }

  /**
   * Runs a SELECT filtered by getPrimaryModelWhere, so the answer depends only on whether a row
   * with this model's id is present.
   */
  public boolean exists(SavedLocation model) {
    return new Select().from(SavedLocation.class).where(getPrimaryModelWhere(model)).hasData();
  }

  /**
   * Copies each column that the cursor carries into the model. When a column is absent from the
   * projection, getColumnIndex gives -1 and that field keeps its earlier value. A SQL NULL is
   * checked first so that the boxed field is set to null.
   */
  public void loadFromCursor(Cursor cursor, SavedLocation model) {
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
    int index_location = cursor.getColumnIndex("location");
    if(index_location != -1) {
      if(cursor.isNull(index_location)) {
        model.location = null;
      } else {
        model.location = cursor.getString(index_location);
      }
    }
    int index_synced = cursor.getColumnIndex("synced");
    if(index_synced != -1) {
      if(cursor.isNull(index_synced)) {
        model.synced = null;
      } else {
        model.synced = cursor.getInt(index_synced);
      }
    }
  }

  public final SavedLocation newInstance() {
    return new SavedLocation();
  }

  public boolean hasCachingId() {
    return true;
  }

  public Object getCachingId(SavedLocation model) {
    return model.id;
  }

  /**
   * Reads the key from the given column index as a long, matching the Long that getCachingId
   * returns for the same row.
   */
  public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
    return cursor.getLong(index);
  }

  public String getCachingColumnName() {
    return "id";
  }

  /**
   * Matches the row whose id equals this model's id; exists builds its query on this.
   */
  public ConditionQueryBuilder<SavedLocation> getPrimaryModelWhere(SavedLocation model) {
    return new ConditionQueryBuilder<SavedLocation>(SavedLocation.class, Condition.column("id").is(model.id));
  }

  /**
   * Same id condition as getPrimaryModelWhere, but with the literal "?" in place of a model's id.
   */
  public ConditionQueryBuilder<SavedLocation> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<SavedLocation>(SavedLocation.class, Condition.column("id").is("?"));
  }

  /**
   * id is the only primary-key column, and IF NOT EXISTS lets the statement run when the table is
   * already there.
   */
  public String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `SavedLocation`(`id` INTEGER, `userId` INTEGER, `location` TEXT, `synced` INTEGER, PRIMARY KEY(`id`));";
  }

  protected final String getInsertStatementQuery() {
    return "INSERT INTO `SavedLocation` (`ID`, `USERID`, `LOCATION`, `SYNCED`) VALUES (?, ?, ?, ?)";
  }
}
