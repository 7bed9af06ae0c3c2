/*
 * Maps SavedRide objects to and from the SavedRide SQLite table through DBFlow's ModelAdapter
 * hooks. bindToStatement fills the positional insert built from getInsertStatementQuery. The two
 * ContentValues binders fill keyed maps, and loadFromCursor fills an existing model from query
 * results. The id column is both the primary key for exists and the caching key. Column order is
 * shared by getCreationQuery, getInsertStatementQuery and the bind indices 1 to 8, so adding or
 * moving a column means changing all three together, along with SavedRide$Table.
 */
package nl.tortatia.android.content.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class SavedRide$Adapter extends ModelAdapter<SavedRide> {
  public Class<SavedRide> getModelClass() {
    return SavedRide.class;
  }

  public String getTableName() {
    return "SavedRide";
  }

  /**
   * Binds positions 1 to 8 in the column order of the insert query, with SQL NULL for each null
   * field. For example, a ride with id 3, distance 12 and every other field null binds 3, NULL,
   * NULL, NULL, NULL, 12, NULL, NULL. The Integer fields distance and synced are widened to long
   * for bindLong.
   */
  public void bindToStatement(SQLiteStatement statement, SavedRide model) {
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
    if (model.name != null) {
      statement.bindString(3, model.name);
    } else {
      statement.bindNull(3);
    }
    if (model.depLoc != null) {
      statement.bindString(4, model.depLoc);
    } else {
      statement.bindNull(4);
    }
    if (model.destLoc != null) {
      statement.bindString(5, model.destLoc);
    } else {
      statement.bindNull(5);
    }
    if (model.distance != null) {
      statement.bindLong(6, model.distance);
    } else {
      statement.bindNull(6);
    }
    if (model.synced != null) {
      statement.bindLong(7, model.synced);
    } else {
      statement.bindNull(7);
    }
    if (model.type != null) {
      statement.bindString(8, model.type);
    } else {
      statement.bindNull(8);
    }
  }

  /**
   * Puts all eight columns, id included, keyed by their lower-case names. A null field is stored
   * as an explicit null entry, not left out.
   */
  public void bindToContentValues(ContentValues values, SavedRide model) {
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
    if (model.name != null) {
      values.put("name", model.name);
    } else {
      values.putNull("name");
    }
    if (model.depLoc != null) {
      values.put("depLoc", model.depLoc);
    } else {
      values.putNull("depLoc");
    }
    if (model.destLoc != null) {
      values.put("destLoc", model.destLoc);
    } else {
      values.putNull("destLoc");
    }
    if (model.distance != null) {
      values.put("distance", model.distance);
    } else {
      values.putNull("distance");
    }
    if (model.synced != null) {
      values.put("synced", model.synced);
    } else {
      values.putNull("synced");
    }
    if (model.type != null) {
      values.put("type", model.type);
    } else {
      values.putNull("type");
    }
  }

  /**
   * Produces the same eight entries as bindToContentValues, so a null id is put as an explicit
   * null here too.
   */
  public void bindToInsertValues(ContentValues values, SavedRide model) {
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
    if (model.name != null) {
      values.put("name", model.name);
    } else {
      values.putNull("name");
    }
    if (model.depLoc != null) {
      values.put("depLoc", model.depLoc);
    } else {
      values.putNull("depLoc");
    }
    if (model.destLoc != null) {
      values.put("destLoc", model.destLoc);
    } else {
      values.putNull("destLoc");
    }
    if (model.distance != null) {
      values.put("distance", model.distance);
    } else {
      values.putNull("distance");
    }
    if (model.synced != null) {
      values.put("synced", model.synced);
    } else {
      values.putNull("synced");
    }
    if (model.type != null) {
      values.put("type", model.type);
    } else {
      values.putNull("type");
    }
  }

  /**
   * Selects with the id condition from getPrimaryModelWhere, so existence means only that some row
   * has this model's id.
   */
  public boolean exists(SavedRide model) {
    return new Select().from(SavedRide.class).where(getPrimaryModelWhere(model)).hasData();
  }

  /**
   * Each column is looked up by name, so the cursor's column order does not matter. A column
   * missing from the projection gives index -1, and that field keeps whatever value the model
   * already had. A SQL NULL sets the boxed field to null before any getter is tried.
   */
  public void loadFromCursor(Cursor cursor, SavedRide model) {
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
    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1) {
      if(cursor.isNull(index_name)) {
        model.name = null;
      } else {
        model.name = cursor.getString(index_name);
      }
    }
    int index_depLoc = cursor.getColumnIndex("depLoc");
    if(index_depLoc != -1) {
      if(cursor.isNull(index_depLoc)) {
        model.depLoc = null;
      } else {
        model.depLoc = cursor.getString(index_depLoc);
      }
    }
    int index_destLoc = cursor.getColumnIndex("destLoc");
    if(index_destLoc != -1) {
      if(cursor.isNull(index_destLoc)) {
        model.destLoc = null;
      } else {
        model.destLoc = cursor.getString(index_destLoc);
      }
    }
    // distance and synced are read with getInt because the model holds them as Integer, although
    // bindToStatement writes them with bindLong.
    int index_distance = cursor.getColumnIndex("distance");
    if(index_distance != -1) {
      if(cursor.isNull(index_distance)) {
        model.distance = null;
      } else {
        model.distance = cursor.getInt(index_distance);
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
    int index_type = cursor.getColumnIndex("type");
    if(index_type != -1) {
      if(cursor.isNull(index_type)) {
        model.type = null;
      } else {
        model.type = cursor.getString(index_type);
      }
    }
  }

  /**
   * Gives DBFlow an empty ride to fill through loadFromCursor.
   */
  public final SavedRide newInstance() {
    return new SavedRide();
  }

  public boolean hasCachingId() {
    return true;
  }

  /**
   * Returns the boxed id, so a ride without an id has a null caching key.
   */
  public Object getCachingId(SavedRide model) {
    return model.id;
  }

  /**
   * Reads the key as a long from the given column index, matching the Long type that getCachingId
   * returns.
   */
  public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
    return cursor.getLong(index);
  }

  public String getCachingColumnName() {
    return "id";
  }

  /**
   * Matches the one row whose id equals this model's id.
   */
  public ConditionQueryBuilder<SavedRide> getPrimaryModelWhere(SavedRide model) {
    return new ConditionQueryBuilder<SavedRide>(SavedRide.class, Condition.column("id").is(model.id));
  }

  /**
   * Same id condition as getPrimaryModelWhere, with the literal "?" instead of a model's id.
   */
  public ConditionQueryBuilder<SavedRide> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<SavedRide>(SavedRide.class, Condition.column("id").is("?"));
  }

  /**
   * The column list and its order here match the bind positions in bindToStatement, and id is the
   * sole primary key.
   */
  public String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `SavedRide`(`id` INTEGER, `userId` INTEGER, `name` TEXT, `depLoc` TEXT, `destLoc` TEXT, `distance` INTEGER, `synced` INTEGER, `type` TEXT, PRIMARY KEY(`id`));";
  }

  protected final String getInsertStatementQuery() {
    return "INSERT INTO `SavedRide` (`ID`, `USERID`, `NAME`, `DEPLOC`, `DESTLOC`, `DISTANCE`, `SYNCED`, `TYPE`) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
  }
}
