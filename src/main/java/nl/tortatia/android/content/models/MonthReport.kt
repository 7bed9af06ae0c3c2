/*
 * DBFlow table row storing one month's business, commute and private kilometre totals, keyed by a
 * string id.
 */
package nl.tortatia.android.content.models

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import nl.tortatia.android.content.AppDatabase

import org.joda.time.DateTime

/**
 * Year and month default from Joda's current DateTime at construction, with month running 1 to 12.
 */
@Table(databaseName = AppDatabase.NAME)
class MonthReport(@Column @PrimaryKey var id: String = "",
                  @Column var year: Int = DateTime.now().year,
                  @Column var month: Int = DateTime.now().monthOfYear,
                  @Column var businessKm : Int = 0,
                  @Column var commuteKm : Int = 0,
                  @Column var privateKm : Int = 0) : BaseModel()
