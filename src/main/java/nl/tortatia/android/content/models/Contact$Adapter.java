/*
 * Maps Contact objects to and from rows of the Contact table for DBFlow's ModelAdapter. Three bind
 * methods copy the same eleven fields into either a compiled insert statement or ContentValues,
 * and loadFromCursor copies a row back into an existing object. The remaining methods supply the
 * table name, the CREATE TABLE text, the id-based where clause and the id used as cache key. Each
 * bind method also saves the contact's Location before reading its id, so binding a contact writes
 * that location to the database too.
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
 * Column names come from Contact$Table, while the positional indexes in bindToStatement follow the
 * column list of getInsertStatementQuery instead.
 */
public final class Contact$Adapter extends ModelAdapter<Contact> {

  @Override
  public final Class<Contact> getModelClass() {
    return Contact.class;
  }

  @Override
  public String getTableName() {
    return Contact$Table.TABLE_NAME;
  }

  @Override
  public final Contact newInstance() {
    return new Contact();
  }

  /**
   * Binds by position: indexes 1 to 11 must follow the column order in getInsertStatementQuery,
   * e.g. firstName goes to the fifth ?, so reordering one side without the other stores values in
   * the wrong columns. Every null field is bound as SQL NULL rather than skipped, so each of the
   * 11 placeholders gets a value on every call.
   */
  @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement, Contact model) {
    if (model.id != null) {
      sqLiteStatement.bindLong(1, model.id);
    } else {
      sqLiteStatement.bindNull(1);
    }

    if (model.userId != null) {
      sqLiteStatement.bindLong(2, model.userId);
    } else {
      sqLiteStatement.bindNull(2);
    }

    if (model.city != null) {
      sqLiteStatement.bindString(3, model.city);
    } else {
      sqLiteStatement.bindNull(3);
    }

    if (model.company != null) {
      sqLiteStatement.bindString(4, model.company);
    } else {
      sqLiteStatement.bindNull(4);
    }

    if (model.firstName != null) {
      sqLiteStatement.bindString(5, model.firstName);
    } else {
      sqLiteStatement.bindNull(5);
    }

    if (model.lastName != null) {
      sqLiteStatement.bindString(6, model.lastName);
    } else {
      sqLiteStatement.bindNull(6);
    }

    if (model.middleName != null) {
      sqLiteStatement.bindString(7, model.middleName);
    } else {
      sqLiteStatement.bindNull(7);
    }

    if (model.type != null) {
      sqLiteStatement.bindString(8, model.type);
    } else {
      sqLiteStatement.bindNull(8);
    }

    // The Date is stored through the type converter registered for Date, whose database value is
    // cast to Long; when the converted value is null the column is bound as NULL.
    Object refdate = FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.lastOpened);
    if (refdate != null) {
      sqLiteStatement.bindLong(9, (Long) refdate);
    } else {
      sqLiteStatement.bindNull(9);
    }

    // isFavorite is an Integer, unboxed and widened to long for binding into the INTEGER column.
    if (model.isFavorite != null) {
      sqLiteStatement.bindLong(10, model.isFavorite);
    } else {
      sqLiteStatement.bindNull(10);
    }

    // the referenced location is saved first so its id can be stored
    if (model.location != null) {
      model.location.save();
      // After save the location may still have no id; the foreign key column is then NULL, exactly
      // as when there is no location at all.
      if (model.location.id != null) {
        sqLiteStatement.bindLong(11, model.location.id);
      } else {
        sqLiteStatement.bindNull(11);
      }
    } else {
      sqLiteStatement.bindNull(11);
    }

  }

  /**
   * Writes the same eleven fields as bindToStatement but keyed by column name, so order does not
   * matter here; null fields go in with putNull, so the key is present and sets the column to NULL
   * rather than being left out of the values.
   */
  @Override
  public final void bindToContentValues(ContentValues contentValues, Contact model) {
    if (model.id != null) {
      contentValues.put(Contact$Table.ID, model.id);
    } else {
      contentValues.putNull(Contact$Table.ID);
    }

    if (model.userId != null) {
      contentValues.put(Contact$Table.USERID, model.userId);
    } else {
      contentValues.putNull(Contact$Table.USERID);
    }

    if (model.city != null) {
      contentValues.put(Contact$Table.CITY, model.city);
    } else {
      contentValues.putNull(Contact$Table.CITY);
    }

    if (model.company != null) {
      contentValues.put(Contact$Table.COMPANY, model.company);
    } else {
      contentValues.putNull(Contact$Table.COMPANY);
    }

    if (model.firstName != null) {
      contentValues.put(Contact$Table.FIRSTNAME, model.firstName);
    } else {
      contentValues.putNull(Contact$Table.FIRSTNAME);
    }

    if (model.lastName != null) {
      contentValues.put(Contact$Table.LASTNAME, model.lastName);
    } else {
      contentValues.putNull(Contact$Table.LASTNAME);
    }

    if (model.middleName != null) {
      contentValues.put(Contact$Table.MIDDLENAME, model.middleName);
    } else {
      contentValues.putNull(Contact$Table.MIDDLENAME);
    }

    if (model.type != null) {
      contentValues.put(Contact$Table.TYPE, model.type);
    } else {
      contentValues.putNull(Contact$Table.TYPE);
    }

    Object refdate = FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.lastOpened);
    if (refdate != null) {
      contentValues.put(Contact$Table.LASTOPENED, (Long) refdate);
    } else {
      contentValues.putNull(Contact$Table.LASTOPENED);
    }

    if (model.isFavorite != null) {
      contentValues.put(Contact$Table.ISFAVORITE, model.isFavorite);
    } else {
      contentValues.putNull(Contact$Table.ISFAVORITE);
    }

    // As in bindToStatement, the location is saved here as well, so every call of this method
    // writes the location again.
    if (model.location != null) {
      model.location.save();
      if (model.location.id != null) {
        contentValues.put(Contact$Table.LOCATION_LOCATIONID, model.location.id);
      } else {
        contentValues.putNull(Contact$Table.LOCATION_LOCATIONID);
      }
    } else {
      contentValues.putNull(Contact$Table.LOCATION_LOCATIONID);
    }

  }

  /**
   * Same content as bindToContentValues, id included; a null id is put as NULL, and because id is
   * declared INTEGER with PRIMARY KEY(`id`), SQLite then assigns the row id itself on insert.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Contact model) {
    if (model.id != null) {
      values.put(Contact$Table.ID, model.id);
    } else {
      values.putNull(Contact$Table.ID);
    }

    if (model.userId != null) {
      values.put(Contact$Table.USERID, model.userId);
    } else {
      values.putNull(Contact$Table.USERID);
    }

    if (model.city != null) {
      values.put(Contact$Table.CITY, model.city);
    } else {
      values.putNull(Contact$Table.CITY);
    }

    if (model.company != null) {
      values.put(Contact$Table.COMPANY, model.company);
    } else {
      values.putNull(Contact$Table.COMPANY);
    }

    if (model.firstName != null) {
      values.put(Contact$Table.FIRSTNAME, model.firstName);
    } else {
      values.putNull(Contact$Table.FIRSTNAME);
    }

    if (model.lastName != null) {
      values.put(Contact$Table.LASTNAME, model.lastName);
    } else {
      values.putNull(Contact$Table.LASTNAME);
    }

    if (model.middleName != null) {
      values.put(Contact$Table.MIDDLENAME, model.middleName);
    } else {
      values.putNull(Contact$Table.MIDDLENAME);
    }

    if (model.type != null) {
      values.put(Contact$Table.TYPE, model.type);
    } else {
      values.putNull(Contact$Table.TYPE);
    }

    Object refdate = FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.lastOpened);
    if (refdate != null) {
      values.put(Contact$Table.LASTOPENED, (Long) refdate);
    } else {
      values.putNull(Contact$Table.LASTOPENED);
    }

    if (model.isFavorite != null) {
      values.put(Contact$Table.ISFAVORITE, model.isFavorite);
    } else {
      values.putNull(Contact$Table.ISFAVORITE);
    }

    if (model.location != null) {
      model.location.save();
      if (model.location.id != null) {
        values.put(Contact$Table.LOCATION_LOCATIONID, model.location.id);
      } else {
        values.putNull(Contact$Table.LOCATION_LOCATIONID);
      }
    } else {
      values.putNull(Contact$Table.LOCATION_LOCATIONID);
    }

  }

  /**
   * Runs one SELECT filtered by the id condition from getPrimaryModelWhere and reports whether any
   * row came back.
   */
  @Override
  public final boolean exists(Contact model) {
    return new Select().from(Contact.class).where(getPrimaryModelWhere(model)).hasData();
  }

  /**
   * Identity rests on the id column alone: two Contact objects with the same id address the same
   * row, whatever their other fields hold.
   */
  @Override
  public ConditionQueryBuilder<Contact> getPrimaryModelWhere(Contact model) {
    return new ConditionQueryBuilder<>(Contact.class, Condition.column(Contact$Table.ID).is(model.id));
  }

  /**
   * Schema for the table: id is the INTEGER primary key and locationID references the id column of
   * Location's table, whose name is looked up when this runs. NO ACTION means changing or deleting
   * a Location does not cascade to contacts, and IF NOT EXISTS leaves an existing table unchanged.
   */
  @Override
  public String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Contact`(`id` INTEGER, `userId` INTEGER, `city` TEXT, `company` TEXT, `firstName` TEXT, `lastName` TEXT, `middleName` TEXT, `type` TEXT, `lastOpened` INTEGER, `isFavorite` INTEGER,  `locationID` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`locationID`) REFERENCES `" + FlowManager.getTableName(Location.class) + "` (`id`) ON UPDATE NO ACTION ON DELETE NO ACTION );";
  }

  /**
   * Fills an existing Contact from the cursor's current row: a column absent from the cursor
   * (index -1) keeps the field's current value, while a column that is present but NULL sets the
   * field to null.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, Contact model) {
    int indexid = cursor.getColumnIndex(Contact$Table.ID);
    if (indexid != -1) {
      if (cursor.isNull(indexid)) {
        model.id = null;
      } else {
        model.id = cursor.getLong(indexid);
      }
    }

    int indexuserId = cursor.getColumnIndex(Contact$Table.USERID);
    if (indexuserId != -1) {
      if (cursor.isNull(indexuserId)) {
        model.userId = null;
      } else {
        model.userId = cursor.getLong(indexuserId);
      }
    }

    int indexcity = cursor.getColumnIndex(Contact$Table.CITY);
    if (indexcity != -1) {
      if (cursor.isNull(indexcity)) {
        model.city = null;
      } else {
        model.city = cursor.getString(indexcity);
      }
    }

    int indexcompany = cursor.getColumnIndex(Contact$Table.COMPANY);
    if (indexcompany != -1) {
      if (cursor.isNull(indexcompany)) {
        model.company = null;
      } else {
        model.company = cursor.getString(indexcompany);
      }
    }

    int indexfirstName = cursor.getColumnIndex(Contact$Table.FIRSTNAME);
    if (indexfirstName != -1) {
      if (cursor.isNull(indexfirstName)) {
        model.firstName = null;
      } else {
        model.firstName = cursor.getString(indexfirstName);
      }
    }

    int indexlastName = cursor.getColumnIndex(Contact$Table.LASTNAME);
    if (indexlastName != -1) {
      if (cursor.isNull(indexlastName)) {
        model.lastName = null;
      } else {
        model.lastName = cursor.getString(indexlastName);
      }
    }

    int indexmiddleName = cursor.getColumnIndex(Contact$Table.MIDDLENAME);
    if (indexmiddleName != -1) {
      if (cursor.isNull(indexmiddleName)) {
        model.middleName = null;
      } else {
        model.middleName = cursor.getString(indexmiddleName);
      }
    }

    int indextype = cursor.getColumnIndex(Contact$Table.TYPE);
    if (indextype != -1) {
      if (cursor.isNull(indextype)) {
        model.type = null;
      } else {
        model.type = cursor.getString(indextype);
      }
    }

    int indexlastOpened = cursor.getColumnIndex(Contact$Table.LASTOPENED);
    if (indexlastOpened != -1) {
      if (cursor.isNull(indexlastOpened)) {
        model.lastOpened = null;
      } else {
        // Reverses the binding: the stored long is turned back into a Date by the same converter.
        model.lastOpened = (Date) FlowManager.getTypeConverterForClass(Date.class)
            .getModelValue(cursor.getLong(indexlastOpened));
      }
    }

    int indexisFavorite = cursor.getColumnIndex(Contact$Table.ISFAVORITE);
    if (indexisFavorite != -1) {
      if (cursor.isNull(indexisFavorite)) {
        model.isFavorite = null;
      } else {
        model.isFavorite = cursor.getInt(indexisFavorite);
      }
    }

    // Unlike the other fields, a NULL or absent locationID leaves model.location untouched rather
    // than setting it to null. Otherwise the Location is fetched by its id with a separate query,
    // one extra query per contact loaded, and querySingle yields null when no Location has that
    // id.
    int indexlocationLocationID = cursor.getColumnIndex(Contact$Table.LOCATION_LOCATIONID);
    if (indexlocationLocationID != -1 && !cursor.isNull(indexlocationLocationID)) {

      model.location = new Select().from(Location.class).where()
          .and(Condition.column("id").is(cursor.getLong(indexlocationLocationID)))
          .querySingle();
    }
  }

  /**
   * The cache key is the id, matching hasCachingId returning true; a contact whose id is still
   * null yields a null key.
   */
  @Override
  public final Object getCachingId(Contact model) {
    return model.id;
  }

  /**
   * The caller passes the cursor index of the column named by getCachingColumnName; the value is
   * read as a long so it equals the Long key from getCachingId.
   */
  @Override
  public final Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
    return cursor.getLong(index);
  }

  @Override
  public String getCachingColumnName() {
    return Contact$Table.ID;
  }

  @Override
  public boolean hasCachingId() {
    return true;
  }

  /**
   * This column order defines the positions bindToStatement uses: ID is 1, FIRSTNAME 5, LASTOPENED
   * 9, locationID 11. SQLite matches column names case-insensitively, so `ID` names the `id`
   * column.
   */
  @Override
  protected final String getInsertStatementQuery() {
    return "INSERT INTO `Contact` (`ID`, `USERID`, `CITY`, `COMPANY`, `FIRSTNAME`, `LASTNAME`, `MIDDLENAME`, `TYPE`, `LASTOPENED`, `ISFAVORITE`, `locationID`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  /**
   * Same id condition as getPrimaryModelWhere, but with the text ? in place of a concrete id,
   * giving one where clause that serves for any contact.
   */
  @Override
  public final ConditionQueryBuilder<Contact> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<>(Contact.class, Condition.column(Contact$Table.ID).is("?"));
  }
}
