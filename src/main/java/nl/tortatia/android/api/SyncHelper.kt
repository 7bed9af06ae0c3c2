/*
 * Brings local DBFlow tables in line with data from the server API. getReports fetches monthly
 * reports for the current year and the two before it, then releases the caller's CountDownLatch
 * once all three requests have finished. The other methods receive API responses together with the
 * stored rows and match the two by id or by model equality. Rows missing from the API are deleted
 * and new ones are inserted. Existing rides and saved rides are overwritten only when their synced
 * flag shows no local changes, so pending edits stay until they are uploaded.
 */
package nl.tortatia.android.api

import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.Delete
import nl.tortatia.android.api.responses.CarResponse
import nl.tortatia.android.api.responses.MonthReportResponse
import nl.tortatia.android.api.responses.RideResponse
import nl.tortatia.android.api.responses.SavedRideResponse
import nl.tortatia.android.content.models.Car
import nl.tortatia.android.content.models.MonthReport
import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.content.models.SavedRide
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CountDownLatch

object SyncHelper {
    fun getReports(latch: CountDownLatch) {
        // With current year Y, reports with a year below Y - 2 are deleted asynchronously, which
        // matches the Y, Y - 1 and Y - 2 range requested below.
        Delete().from(MonthReport::class.java).where(Condition.column("year").lessThan(DateTime.now().year - 2)).async().execute()
        val now = DateTime.now()
        // Shared by the three yearly requests; the latch is released when all have finished
        var calls = 3
        (now.year downTo now.year - 2).forEach { year ->
            val getReportsCall = TortatiaAPI.getInstance().service.getReports(year)
            // Each request runs asynchronously, and every callback, whether success or failure,
            // decrements calls, so the latch counts down when the last of the three has finished.
            getReportsCall.enqueue(object : Callback<MutableMap<Int, MonthReportResponse>> {
                override fun onFailure(call: Call<MutableMap<Int, MonthReportResponse>>, t: Throwable) {
                    calls--
                    if (calls == 0)
                        latch.countDown()
                }

                override fun onResponse(call: Call<MutableMap<Int, MonthReportResponse>>, response: Response<MutableMap<Int, MonthReportResponse>>) {
                    // A non-successful HTTP response has a null body, so nothing is saved, but the
                    // request still counts as finished.
                    val map = response.body()
                    // The id joins the month key and the year as strings, so key 3 with year Y
                    // gives "3" followed by Y.
                    map?.forEach { (key, value) ->
                        MonthReport("" + key + year, year, key, value.business, value.commute, value.`private`).save()
                    }
                    calls--
                    if (calls == 0)
                        latch.countDown()
                }
            })
        }

    }

    fun handleCarsSync(apiCars: ArrayList<CarResponse>, dbCars: List<Car>, userId: Long) {
        // Only API cars whose user matches userId are kept, and each is built fresh with just id,
        // plate, type and userId set.
        val cars = apiCars.mapNotNull {
            if (it.user == userId)
                Car()
                        .apply {
                            id = it.id
                            plate = it.plate
                            type = it.type
                            this.userId = userId
                        }
            else
                null
        }
        cars.forEach { car ->
            if (dbCars.indexOf(car) > -1) {
                car.currentMileage = dbCars[dbCars.indexOf(car)].currentMileage
                car.currentLocation = dbCars[dbCars.indexOf(car)].currentLocation
                car.save()
            } else
                car.save()
        }
        // Any stored car that equals none of the kept API cars is deleted, and this includes cars
        // in dbCars that belong to other users.
        dbCars.forEach { car ->
            if (!cars.contains(car)) {
                car.delete()
            }
        }
    }

    fun handleRidesSync(apiRides: ArrayList<RideResponse>, dbRides: List<Ride>, userId: Long, loginSync: Boolean = false) {
        // Both sides are keyed by ride id in LinkedHashMaps, so if the API repeats an id, the last
        // ride with that id wins.
        val rides: MutableMap<Long?, Ride> = LinkedHashMap()
        apiRides.forEach { ride ->
            rides[ride.id] = ride.generateRide().apply { this.userId = userId }
        }
        val dbMappedRides: MutableMap<Long?, Ride> = LinkedHashMap()
        dbRides.forEach { ride ->
            dbMappedRides[ride.id] = ride
        }
        // Deletion ignores the synced flag, so a stored ride without an id, or one missing from
        // the API, is removed even when it has local changes.
        dbMappedRides.values.forEach { ride ->
            //Delete when ride is not in API response
            if (ride.id == null || !rides.containsKey(ride.id)) {
                ride.delete()
            }
        }
        rides.values.forEach { ride ->
            val dbRide = dbMappedRides[ride.id]
            //If it is in db, update
            if (dbRide != null) {
                //If it has no local changes, update
                if (dbRide.synced != null && dbRide.synced == TortatiaAPI.Synced.NO_CHANGES.ordinal) {
                    // Only rides whose synced value equals NO_CHANGES are overwritten field by
                    // field from the API copy; any other value means local edits are waiting, so
                    // the row is left alone.
                    val updatedRide = dbRide.apply {
                        type = ride.type
                        startMileage = ride.startMileage
                        endMileage = ride.endMileage
                        derouteDistance = ride.derouteDistance
                        extraInfo = ride.extraInfo
                        fromAddress = ride.fromAddress
                        toAddress = ride.toAddress
                        route = ride.route
                        this.userId = userId
                        date = ride.date
                    }
                    updatedRide.update()
                }
                //Else do nothing, wait for sync
            }
            //Else create new ride
            else {
                // An API ride with no stored match is inserted, carrying the userId it was given
                // when generated.
                ride.insert()
            }
        }
    }

    fun handleSavedRidesSync(apiSavedRides: ArrayList<SavedRideResponse>, dbSavedRides: List<SavedRide>, userId: Long) {
        // Each generated saved ride gets userId, and matching against stored rows uses SavedRide
        // equality through indexOf and contains.
        val savedRides = ArrayList(apiSavedRides.map{ it.generateSavedRide().apply { this.userId = userId } })
        savedRides.forEach { ride ->
            if (dbSavedRides.indexOf(ride) > -1) {
                // As with rides, the stored row is refreshed only when it has no local changes:
                // copyFrom brings in the API values, then userId and the NO_CHANGES flag are set
                // again.
                if (dbSavedRides[dbSavedRides.indexOf(ride)].synced != null && dbSavedRides[dbSavedRides.indexOf(ride)].synced == TortatiaAPI.Synced.NO_CHANGES.ordinal) {
                    val updateRide = dbSavedRides[dbSavedRides.indexOf(ride)]
                    updateRide.copyFrom(ride)
                    updateRide.userId = userId
                    updateRide.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal
                    updateRide.async().update()
                }
            } else {
                // Inserts, updates and deletes here run asynchronously, so they may still be
                // pending when the method returns.
                ride.async().insert()
            }
        }
        // Stored saved rides that equal no API entry are deleted whatever their synced flag is.
        dbSavedRides.forEach { savedRide ->
            if (!savedRides.contains(savedRide)) {
                savedRide.async().delete()
            }
        }
    }
}
