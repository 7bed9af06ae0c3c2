/*
 * Keeps the local DBFlow tables for rides, saved rides, saved info and contacts in step with the
 * server through the Retrofit service from TortatiaAPI. Each local row carries a synced state
 * (NEW, ALTERED, DELETED, SYNCING or NO_CHANGES), which decides whether the row is created,
 * updated or deleted on the server before the server's copy is written back. sync() runs a full
 * pass on an AsyncTask. It starts threads for rides, saved rides, saved info and contacts, asks
 * SyncHelper for reports, and waits on one shared CountDownLatch. It then clears the syncing flag,
 * posts InitialSyncCompleteEvent and calls the listeners. The static flags syncing and
 * syncingRidesWOSending, together with the static listener fields, decide whether the main sync or
 * the ride download, whichever ends later, notifies ridesSyncListener. syncRide, syncSavedRide and
 * syncSavedInfo push a single edit at once when online, and otherwise store it for the next full
 * sync.
 */
package nl.tortatia.android.api;

import android.content.Context;
import android.database.sqlite.SQLiteDoneException;
import android.os.AsyncTask;
import android.util.Log;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import nl.tortatia.android.TortatiaApplication;
import nl.tortatia.android.api.requests.RideCreate;
import nl.tortatia.android.api.requests.RideUpdate;
import nl.tortatia.android.api.requests.SavedInfoCreate;
import nl.tortatia.android.api.requests.SavedInfoUpdate;
import nl.tortatia.android.api.requests.SavedRideCreate;
import nl.tortatia.android.api.requests.SavedRideUpdate;
import nl.tortatia.android.api.responses.BaseResponse;
import nl.tortatia.android.api.responses.ContactResponse;
import nl.tortatia.android.api.responses.RideResponse;
import nl.tortatia.android.api.responses.SavedInfoResponse;
import nl.tortatia.android.api.responses.SavedRideResponse;
import nl.tortatia.android.content.models.Contact;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.content.models.SavedInfo;
import nl.tortatia.android.content.models.SavedRide;
import nl.tortatia.android.utils.InitialSyncCompleteEvent;
import nl.tortatia.android.utils.NetworkUtils;
import nl.tortatia.android.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static, so every caller shares the same flags, counter and listeners; there is
 * no per-instance state.
 */
public class SyncManager {

    /**
     * Callback with no arguments. It is used for ridesSyncListener and for rideDownloadListener,
     * the second of which releases the ride-download count of the main sync's latch.
     */
    public interface Listener {
        public void syncComplete();
    }

    /**
     * Set only by setRidesSyncListener and never cleared here. It is called by whichever of the
     * main sync and syncRidesWOSending finishes later, and by syncLocalRides when its last
     * outstanding request returns.
     */
    private static Listener ridesSyncListener;

    /**
     * Reassigned by each sync() run so it releases that run's latch. It nulls itself after one
     * call, and every caller checks it for null, so later calls do nothing.
     */
    private static Listener rideDownloadListener;

    /**
     * Overwritten on every sync() call before the syncing check, so a call made while a sync is
     * running redirects that sync's completion report to the newer listener. The no-argument
     * sync() sets it to null.
     */
    private static SyncListener listenerMain;

    /**
     * True from the start of a full sync until its latch has been released; a second sync() during
     * that time returns at once.
     */
    public static boolean syncing = false;

    /**
     * True while syncRidesWOSending is downloading rides. The main sync and setRidesSyncListener
     * read it to tell whether the download is still running.
     */
    public static boolean syncingRidesWOSending = false;

    /**
     * Full sync with no listener and loginSync false.
     */
    public static void sync() {
        sync(null, false);
    }

    /**
     * loginSync is passed through to the ride download. Completion is reported on the default
     * EventBus as InitialSyncCompleteEvent and through syncListener, together with whether any NEW
     * rides were uploaded.
     */
    public static void sync(final SyncListener syncListener, final boolean loginSync) {
        Log.d("Main sync", "started");

        SyncManager.listenerMain = syncListener;

        if (syncing) {
            return;
        }
        syncing = true;

        // Read once and shared by all the sync threads; it is -1 when no userid is stored.
        final Long userId = PrefUtils.get(TortatiaApplication.getAppContext(), "userid", (long) -1);

        // No network: the flag is reset so a later call can start, and completion is reported
        // without server calls.
        if (!NetworkUtils.isNetworkConnected(TortatiaApplication.getAppContext())) {
            syncing = false;
            EventBus.getDefault().post(new InitialSyncCompleteEvent());
            if (syncListener != null) syncListener.syncComplete(false);
            return;
        }

        // The waiting happens in doInBackground, so listenerMain and ridesSyncListener are called
        // on the task's background thread, not the main thread.
        new AsyncTask<Void, Void, Void>() {
            // Written by the upload thread before it starts the ride download, and read only after
            // the latch, which that download releases. The latch ordering makes the written value
            // visible here.
            private boolean anyRidesUploaded = false;

            @Override
            protected Void doInBackground(Void... params) {
                // Counted down by the rides, saved rides, saved info, contacts and reports syncs
                final CountDownLatch latch = new CountDownLatch(5);

                // Counts down the ride share of the latch and then nulls itself, so a later
                // syncRidesWOSending call cannot count the same latch down again.
                rideDownloadListener = () -> {
                    latch.countDown();
                    rideDownloadListener = null;
                };

                // Upload comes before download: syncNewRides gives NEW rides their server ids,
                // then its callback starts syncRidesWOSending. syncNewRides calls its listener on
                // both its success path and its exception path, so the download, and with it the
                // latch release, follows either way.
                new Thread(() -> syncNewRides(uploaded -> {
                    anyRidesUploaded = uploaded;
                    syncRidesWOSending(loginSync);
                })).start();

                // Saved rides, saved info and contacts each run on their own thread. Each one
                // counts the latch down in both its normal and its exception path.
                new Thread(() -> syncSavedRides(latch, userId)).start();
                new Thread(() -> syncSavedInfo(latch, userId)).start();
                new Thread(() ->  syncContacts(latch, userId)).start();
                // Runs on the task's own thread, after the other threads have been started.
                SyncHelper.INSTANCE.getReports(latch);

                try {
                    // Blocks until all five counts have been released.
                    latch.await();

                    Thread.sleep(300);

                } catch (InterruptedException e) {
                    // An interrupt is only logged; the sync still clears its flag and reports
                    // completion.
                    e.printStackTrace();
                }

                // Cleared before listeners run, so setRidesSyncListener called from a listener sees no
                // sync in progress.
                syncing = false;
                EventBus.getDefault().post(new InitialSyncCompleteEvent());

                // Call all listeners
                if (listenerMain != null) {
                    // anyRidesUploaded is true when syncNewRides found at least one NEW ride and
                    // none of its create calls threw, even when some replies had an empty body.
                    listenerMain.syncComplete(anyRidesUploaded);
                }

                // If the ride download is still running, ridesSyncListener is left to syncRidesWOSending,
                // which calls it only once syncing is false.
                if (ridesSyncListener != null && !syncingRidesWOSending) {
                    ridesSyncListener.syncComplete();
                }

                Log.d("Main sync", "finished");

                return null;
            }

        }.execute();
    }

    /**
     * Downloads the user's rides and merges them into the local table through
     * SyncHelper.handleRidesSync, without sending local changes. The request is blocking, so this
     * must run off the main thread, as sync() does by starting it from a worker thread.
     */
    public static void syncRidesWOSending(final boolean loginSync) {
        // A second call while one is running must still release the main sync, or latch.await()
        // would wait forever. This path does not call ridesSyncListener.
        if (syncingRidesWOSending) {
            if(rideDownloadListener!=null) rideDownloadListener.syncComplete();
            return;
        }
        // Set before the request so a concurrent call takes the early-return branch above.
        syncingRidesWOSending = true;

        final TortatiaAPI api = TortatiaAPI.getInstance();
        final Long userId = PrefUtils.get(TortatiaApplication.getAppContext(), "userid", (long) -1);

        try {
            Call<ArrayList<RideResponse>> call = api.getService().getRidesForUser(userId);

            Response<ArrayList<RideResponse>> response = call.execute();

            // A null body, as Retrofit gives for an error status, skips the merge but still
            // releases the listeners below.
            if (response.body() != null) {

                // get the current rides
                List<Ride> currentRides = new Select()
                        .from(Ride.class)
                        .where(Condition.column("synced").isNot(TortatiaAPI.Synced.NEW.ordinal()))
                        .queryList();

                // Rows still NEW are left out of the list handed to the merge, since they have no
                // server id yet; loginSync is passed on unchanged.
                SyncHelper.INSTANCE.handleRidesSync(response.body(), currentRides, userId, loginSync);
            }

            syncingRidesWOSending = false;
            // Fires ridesSyncListener here only if the main sync has already finished. Otherwise the main
            // sync calls it after its latch.
            if (!syncing && ridesSyncListener != null) {
                ridesSyncListener.syncComplete();
            }
            if(rideDownloadListener!=null)
                rideDownloadListener.syncComplete();

        } catch (Exception e) {
            // On an exception the flag is cleared and the main sync is released, but
            // ridesSyncListener is not called from this path.
            syncingRidesWOSending = false;
            if(rideDownloadListener!=null)
                rideDownloadListener.syncComplete();
        }
    }

    /**
     * Number of createRide, updateRide and deleteRide requests from the current syncLocalRides
     * pass still waiting for a callback.
     */
    private static int activeSyncLocalRidesRequests;

    /**
     * Sends every local ride whose state is not NO_CHANGES through asynchronous Retrofit calls:
     * NEW rides are created, ALTERED rides are updated and DELETED rides are deleted. Rides in any
     * other state, such as SYNCING, are selected but make no request.
     */
    public static void syncLocalRides() {

        // The counter tracks outstanding requests. ridesSyncListener fires when the last callback brings
        // it back to 0. When no ride needs sending, no request is made and ridesSyncListener is never
        // called.
        activeSyncLocalRidesRequests = 0;

        final TortatiaAPI api = TortatiaAPI.getInstance();

        List<Ride> localRides = new Select()
                .from(Ride.class)
                .where(Condition.column("synced").isNot(TortatiaAPI.Synced.NO_CHANGES.ordinal()))
                .queryList();

        for (final Ride ride : localRides) {
            if (ride.synced == TortatiaAPI.Synced.NEW.ordinal()) {
                // Each branch adds one before it enqueues, and each of the request's two callbacks
                // removes one, so every request is counted exactly once.
                activeSyncLocalRidesRequests++;

                Call<RideResponse> call = api.getService().createRide(new RideCreate(ride));
                call.enqueue(new Callback<RideResponse>() {
                    @Override
                    public void onResponse(Call<RideResponse> call, Response<RideResponse> response) {
                        // A body means the server created the ride, so the local ride takes the
                        // server id and becomes NO_CHANGES. With no body the ride stays NEW for a
                        // later pass.
                        if (response.body() != null) {
                            ride.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                            ride.id = response.body().id;
                            ride.update();
                        }
                        activeSyncLocalRidesRequests--;
                        // Whichever callback returns last, on success or failure, finds the count
                        // back at 0 and fires ridesSyncListener.
                        if (activeSyncLocalRidesRequests == 0)
                            if (ridesSyncListener != null) ridesSyncListener.syncComplete();
                    }

                    @Override
                    public void onFailure(Call<RideResponse> call, Throwable t) {
                        activeSyncLocalRidesRequests--;
                        if (activeSyncLocalRidesRequests == 0)
                            if (ridesSyncListener != null) ridesSyncListener.syncComplete();
                    }
                });
            } else if (ride.synced == TortatiaAPI.Synced.ALTERED.ordinal()) {
                activeSyncLocalRidesRequests++;

                Call<RideResponse> call = TortatiaAPI.getInstance().getService().updateRide(ride.id, new RideUpdate(ride));
                call.enqueue(new Callback<RideResponse>() {
                    @Override
                    public void onResponse(Call<RideResponse> call, Response<RideResponse> response) {
                        // Only status 200 counts as success; any other status keeps the ride
                        // ALTERED.
                        if (response.code() == 200) {
                            ride.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                            ride.update();
                        }
                        activeSyncLocalRidesRequests--;
                        if (activeSyncLocalRidesRequests == 0)
                            if (ridesSyncListener != null) ridesSyncListener.syncComplete();
                    }

                    @Override
                    public void onFailure(Call<RideResponse> call, Throwable t) {
                        // A failed update is stored as ALTERED again, so a later pass retries it.
                        ride.synced = TortatiaAPI.Synced.ALTERED.ordinal();
                        ride.update();
                        activeSyncLocalRidesRequests--;
                        if (activeSyncLocalRidesRequests == 0)
                            if (ridesSyncListener != null) ridesSyncListener.syncComplete();
                    }
                });
            } else if (ride.synced == TortatiaAPI.Synced.DELETED.ordinal()) {
                activeSyncLocalRidesRequests++;

                Call<BaseResponse> call = TortatiaAPI.getInstance().getService().deleteRide(ride.id);
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // The local row is deleted on any HTTP response, whatever its status. Only
                        // a failed call keeps it DELETED for another try.
                        ride.delete();
                        activeSyncLocalRidesRequests--;
                        if (activeSyncLocalRidesRequests == 0)
                            if (ridesSyncListener != null) ridesSyncListener.syncComplete();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        activeSyncLocalRidesRequests--;
                        if (activeSyncLocalRidesRequests == 0)
                            if (ridesSyncListener != null) ridesSyncListener.syncComplete();
                    }
                });
            }
        }
    }

    /**
     * Pushes local saved-ride changes one at a time with blocking calls. It then downloads the
     * user's saved rides and passes them, with the non-NEW local rows, to
     * SyncHelper.handleSavedRidesSync. Runs on a thread started by sync() and releases one latch
     * count when done.
     */
    private static void syncSavedRides(final CountDownLatch latch, final Long userId) {
        TortatiaAPI api = TortatiaAPI.getInstance();
        List<SavedRide> localSavedRides = new Select()
                .from(SavedRide.class)
                .where(Condition.column("synced").isNot(TortatiaAPI.Synced.NO_CHANGES.ordinal()))
                .queryList();

        for (final SavedRide savedRide : localSavedRides) {
            // Each row has its own try, so a failing request skips only that row, which keeps its
            // state for the next sync.
            try {
                // synced is compared with equals, so it is a boxed value here; a null state throws
                // and is swallowed by the catch below.
                if (savedRide.synced.equals(TortatiaAPI.Synced.ALTERED.ordinal())) {
                    Call<SavedRideResponse> call = api.getService().updateSavedRideSync(savedRide.id, new SavedRideUpdate(savedRide));
                    SavedRideResponse response = call.execute().body();

                    if (response != null) {
                        savedRide.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                        savedRide.update();
                    }
                } else if (savedRide.synced.equals(TortatiaAPI.Synced.NEW.ordinal())) {
                    Call<SavedRideResponse> call = api.getService().createSavedRideSync(new SavedRideCreate(savedRide));
                    SavedRideResponse response = call.execute().body();

                    if (response != null) {
                        // Deleted first so that no row remains under the old local id. update()
                        // then stores the saved ride under the server id as NO_CHANGES.
                        savedRide.delete();
                        savedRide.id = response.id;
                        savedRide.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                        savedRide.update();
                    }
                } else if (savedRide.synced.equals(TortatiaAPI.Synced.DELETED.ordinal())) {
                    Call<BaseResponse> call = api.getService().deleteSavedRideSync(savedRide.id);
                    BaseResponse response = call.execute().body();

                    if (response != null) {
                        // Only a reply body confirms the deletion; otherwise the row stays
                        // DELETED.
                        savedRide.delete();
                    }
                }
            } catch (Exception e) {
            }
        }

        try {
            Call<ArrayList<SavedRideResponse>> call = api.getService().getSavedRides(userId);

            Response<ArrayList<SavedRideResponse>> savedRideResponse = call.execute();

            // Local changes were pushed above, before this download, so the fetched list already
            // reflects them.
            if (savedRideResponse.code() == 200 && savedRideResponse.body() != null) {
                List<SavedRide> currentSavedRides = new Select()
                        .from(SavedRide.class)
                        .where(Condition.column("synced").isNot(TortatiaAPI.Synced.NEW.ordinal()))
                        .queryList();

                SyncHelper.INSTANCE.handleSavedRidesSync(savedRideResponse.body(), currentSavedRides, userId);
            }

            // Counted down on both paths; without this, sync() would keep waiting in
            // latch.await().
            latch.countDown();
        } catch (Exception e) {
            latch.countDown();
        }
    }

    /**
     * Follows the same push-then-download order as syncSavedRides, but for saved info. The
     * downloaded list replaces the local rows directly here instead of going through SyncHelper.
     */
    private static void syncSavedInfo(final CountDownLatch latch, final Long userId) {
        TortatiaAPI api = TortatiaAPI.getInstance();
        List<SavedInfo> localSavedInfo = new Select()
                .from(SavedInfo.class)
                .where(Condition.column("synced").isNot(TortatiaAPI.Synced.NO_CHANGES.ordinal()))
                .queryList();

        for (final SavedInfo savedInfo : localSavedInfo) {
            try {
                if (savedInfo.synced.equals(TortatiaAPI.Synced.ALTERED.ordinal())) {
                    Call<SavedInfoResponse> call = api.getService().updateSavedInfoSync(savedInfo.id, new SavedInfoUpdate(savedInfo));
                    SavedInfoResponse response = call.execute().body();

                    if (response != null) {
                        savedInfo.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                        savedInfo.update();
                    }
                } else if (savedInfo.synced.equals(TortatiaAPI.Synced.NEW.ordinal())) {
                    Call<SavedInfoResponse> call = api.getService().createSavedInfoSync(new SavedInfoCreate(savedInfo));
                    SavedInfoResponse response = call.execute().body();

                    if (response != null) {
                        savedInfo.delete();
                        savedInfo.id = response.id;
                        savedInfo.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                        savedInfo.update();
                    }
                } else if (savedInfo.synced.equals(TortatiaAPI.Synced.DELETED.ordinal())) {
                    Call<BaseResponse> call = api.getService().deleteSavedInfoSync(savedInfo.id);
                    BaseResponse response = call.execute().body();

                    if (response != null) {
                        // Unlike the saved-ride branch, deletion here also needs the body's own
                        // code to be 200, not just a body.
                        if (response.code == 200) {
                            savedInfo.delete();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        try {
            Call<ArrayList<SavedInfoResponse>> call = api.getService().getSavedInfo(userId);

            Response<ArrayList<SavedInfoResponse>> savedInfoResponse = call.execute();

            if (savedInfoResponse.code() == 200 && savedInfoResponse.body() != null) {
                // An empty server list leaves local rows untouched. A non-empty list deletes every
                // SavedInfo row but those still NEW (not on the server yet) and inserts the server
                // list in their place.
                if (savedInfoResponse.body().size() > 0) {
                    new Delete()
                            .from(SavedInfo.class)
                            .where(Condition.column("synced").isNot(TortatiaAPI.Synced.NEW.ordinal()))
                            .queryClose();
                }
                for (SavedInfoResponse si : savedInfoResponse.body()) {
                    // Each server entry becomes a new row for the current user. NEW rows kept by
                    // the delete above stay alongside them.
                    SavedInfo newSi = si.generateSavedInfo();
                    newSi.userId = userId;
                    newSi.insert();
                }
            }

            latch.countDown();
        } catch (Exception e) {
            latch.countDown();
        }
    }

    /**
     * Downloads the user's contacts and replaces each matching local row with the server values.
     * Contacts only flow from the server; local contact changes are not sent. Runs on a sync()
     * thread and releases one latch count.
     */
    private static void syncContacts(final CountDownLatch latch, final Long userId) {
        try {
            Call<ArrayList<ContactResponse>> call = TortatiaAPI.getInstance().getService().getAllContacts(userId);

            Response<ArrayList<ContactResponse>> contactsResponse = call.execute();

            // last_sync is saved as soon as the call returns, before the body is checked, so an
            // error status still updates it. An exception from execute() skips it.
            PrefUtils.save(TortatiaApplication.getAppContext(), "last_sync", Calendar.getInstance().getTimeInMillis());

            if (contactsResponse.body() != null) {

                for (ContactResponse cr : contactsResponse.body()) {
                    // Entries that belong to another user id are skipped.
                    if (cr.userId.longValue() != userId.longValue()) continue;

                    try {
                        // get the current contact, add the new info and insert
                        Contact c;
                        List<Contact> currentContact = new Select()
                                .from(Contact.class)
                                .where(Condition.column("id").eq(cr.id), Condition.column("userId").eq(userId))
                                .queryList();
                        // An existing row with the same id and user is deleted and then inserted
                        // again with the new values, rather than updated in place.
                        if (currentContact.size() > 0) {
                            c = currentContact.get(0);
                            c.delete();
                        } else {
                            c = new Contact();
                        }
                        c.id = cr.id;
                        c.firstName = cr.firstName;
                        c.lastName = cr.lastName;
                        c.company = cr.company;
                        c.userId = cr.userId;
                        // Every contact that comes from the server is stored with isFavorite set
                        // to 1.
                        c.isFavorite = 1;

                        // A SQLiteDoneException affects only this contact, and the loop goes on
                        // with the next one.
                        c.insert();
                    } catch (SQLiteDoneException e) {
                    }
                }
            }

            latch.countDown();
        } catch (Exception e) {
            latch.countDown();
        }
    }


    /**
     * Uploads each NEW ride with a blocking createRideSync call. When a body comes back, the ride
     * gets its server id and the NO_CHANGES state. Calls listener once: with false as soon as any
     * call throws, which leaves the remaining rides NEW, and otherwise with whether any NEW rides
     * existed. Example: three NEW rides and no exception give true, even if one reply had no body;
     * zero NEW rides give false.
     */
    private static void syncNewRides(final SyncListener listener) {

        final TortatiaAPI api = TortatiaAPI.getInstance();

        // sync unsynced rides first
        List<Ride> unsyncedRides = new Select()
                .from(Ride.class)
                .where(Condition.column("synced").eq(TortatiaAPI.Synced.NEW.ordinal()))
                .queryList();

        for (final Ride ride : unsyncedRides) {
            try {
                Call<RideResponse> call = api.getService().createRideSync(new RideCreate(ride));

                RideResponse response = call.execute().body();

                if (response != null) {
                    ride.id = response.id;
                    ride.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                    // Written before the listener runs, so the download it starts finds the
                    // ride under its server id and adds no second row.
                    ride.update();
                }
            } catch (Exception e) {
                listener.syncComplete(false);
                e.printStackTrace();
                return;
            }
        }

        listener.syncComplete(unsyncedRides.size() > 0);
    }


    /**
     * Pushes a single ride at once through asynchronous calls when online: a NEW ride is created,
     * and a ride in any other state is sent as an update. rideSyncedListener is told after a
     * create on success or failure, after an update only on status 200, and always in the offline
     * case.
     */
    public static void syncRide(final Context context, final Ride ride) {
        if (ride.userId == null) {
            // A ride with no owner takes the stored user id, or -1 when none is stored.
            ride.userId = PrefUtils.get(TortatiaApplication.getAppContext(), "userid", (long) -1);
        }
        if (NetworkUtils.isNetworkConnected(context)) {
            if (ride.synced == TortatiaAPI.Synced.NEW.ordinal()) {
                // SYNCING is stored while the create is in flight. syncNewRides and syncLocalRides
                // only create rides that are NEW, so a full sync does not create this ride a
                // second time meanwhile.
                ride.synced = TortatiaAPI.Synced.SYNCING.ordinal();
                ride.update();

                Call<RideResponse> call = TortatiaAPI.getInstance().getService().createRide(new RideCreate(ride));
                call.enqueue(new Callback<RideResponse>() {
                    @Override
                    public void onResponse(Call<RideResponse> call, Response<RideResponse> response) {
                        // check if request was successful
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                ride.id = response.body().id;
                                ride.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                                ride.update();

                                if (rideSyncedListener != null) {
                                    rideSyncedListener.rideSynced(ride);
                                }
                                return;
                            }
                        }
                        // A refused or empty answer is a failed create.
                        onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<RideResponse> call, Throwable t) {
                        // Set back to NEW so that a later full sync retries the create.
                        ride.synced = TortatiaAPI.Synced.NEW.ordinal();
                        ride.update();

                        if (rideSyncedListener != null) {
                            rideSyncedListener.rideSynced(ride);
                        }
                    }
                });
            } else {
                // The edit is stored as ALTERED first, so a failed request leaves it for the next
                // sync. SYNCING is set on the object only; a 200 response stores NO_CHANGES.
                ride.synced = TortatiaAPI.Synced.ALTERED.ordinal();
                ride.update();
                ride.synced = TortatiaAPI.Synced.SYNCING.ordinal();

                Call<RideResponse> call = TortatiaAPI.getInstance().getService().updateRide(ride.id, new RideUpdate(ride));
                call.enqueue(new Callback<RideResponse>() {
                    @Override
                    public void onResponse(Call<RideResponse> call, Response<RideResponse> response) {
                        if (response.code() == 200) {
                            ride.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                            ride.update();

                            if (rideSyncedListener != null) {
                                rideSyncedListener.rideSynced(ride);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RideResponse> call, Throwable t) {
                    }
                });
            }
        } else {
            // No network connection, update locally
            if (ride.synced == TortatiaAPI.Synced.NO_CHANGES.ordinal() || ride.synced == TortatiaAPI.Synced.ALTERED.ordinal() || ride.synced == TortatiaAPI.Synced.SYNCING.ordinal()) {
                // NO_CHANGES, ALTERED and SYNCING all become ALTERED, so the next full sync sends
                // the ride as an update.
                ride.synced = TortatiaAPI.Synced.ALTERED.ordinal();
                ride.update();
            } else {
                // A NEW ride: update() inserts it when it has no row yet
                ride.update();
            }

            if (rideSyncedListener != null) {
                rideSyncedListener.rideSynced(ride);
            }
        }
    }


    /**
     * Pushes a single saved ride, with one branch for each of NEW, ALTERED and DELETED. Online, a
     * state with no branch, such as SYNCING or NO_CHANGES, makes no request and writes nothing. A
     * new saved ride gets a temporary id from the current time in milliseconds, which the server
     * id replaces once the create succeeds.
     */
    public static void syncSavedRide(final Context context, final SavedRide savedRide) {
        if (savedRide.userId == null) {
            savedRide.userId = PrefUtils.get(TortatiaApplication.getAppContext(), "userid", (long) -1);
        }
        if (NetworkUtils.isNetworkConnected(context)) {
            if (savedRide.synced == TortatiaAPI.Synced.NEW.ordinal()) {
                // The current time in milliseconds serves as the local key until the server id
                // arrives.
                savedRide.id = new Date().getTime();
                savedRide.synced = TortatiaAPI.Synced.SYNCING.ordinal();
                // insert() rather than update(), since a NEW saved ride has no row yet.
                savedRide.insert();
                Call<SavedRideResponse> call = TortatiaAPI.getInstance().getService().createSavedRide(new SavedRideCreate(savedRide));
                call.enqueue(new Callback<SavedRideResponse>() {
                    @Override
                    public void onResponse(Call<SavedRideResponse> call, Response<SavedRideResponse> response) {
                        // check if request was successful
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                // Deleted and inserted again because the key changes from the
                                // temporary id to the server id.
                                savedRide.delete();
                                savedRide.id = response.body().id;
                                savedRide.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                                savedRide.insert();
                                return;
                            }
                        }
                        // A refused or empty answer is a failed create.
                        onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<SavedRideResponse> call, Throwable t) {
                        // Set back to NEW so that the next full sync creates it with a blocking
                        // call.
                        savedRide.synced = TortatiaAPI.Synced.NEW.ordinal();
                        savedRide.update();
                    }
                });
            } else if (savedRide.synced == TortatiaAPI.Synced.ALTERED.ordinal()) {
                // The edit is stored locally first, still ALTERED, so a failed call leaves it for
                // the next full sync to send.
                savedRide.update();
                Call<SavedRideResponse> call = TortatiaAPI.getInstance().getService().updateSavedRide(savedRide.id, new SavedRideUpdate(savedRide));
                call.enqueue(new Callback<SavedRideResponse>() {
                    @Override
                    public void onResponse(Call<SavedRideResponse> call, Response<SavedRideResponse> response) {
                        if (response.code() == 200) {
                            savedRide.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                            savedRide.update();
                        }
                    }

                    @Override
                    public void onFailure(Call<SavedRideResponse> call, Throwable t) {

                    }
                });
            } else if (savedRide.synced == TortatiaAPI.Synced.DELETED.ordinal()) {
                // Stored as DELETED first. The row is removed only on status 200; in every other
                // case the next full sync retries the delete.
                savedRide.update();
                Call<BaseResponse> call = TortatiaAPI.getInstance().getService().deleteSavedRide(savedRide.id);
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.code() == 200) {
                            savedRide.delete();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                    }
                });
            }
        } else {
            // Offline, the state set by the caller is kept: an existing row is updated, and
            // otherwise the saved ride gets a time-based id and is inserted.
            if (savedRide.exists()) {
                savedRide.update();
            } else {
                savedRide.id = new Date().getTime();
                savedRide.insert();
            }
        }
    }

    /**
     * Pushes a single saved-info entry in the same shape as syncSavedRide. It differs in the
     * create callbacks, which reload the row from the table by its temporary id instead of writing
     * the passed object.
     */
    public static void syncSavedInfo(final Context context, final SavedInfo savedInfo) {
        if (savedInfo.userId == null) {
            savedInfo.userId = PrefUtils.get(TortatiaApplication.getAppContext(), "userid", (long) -1);
        }
        if (NetworkUtils.isNetworkConnected(context)) {
            if (savedInfo.synced == TortatiaAPI.Synced.NEW.ordinal()) {
                // Temporary time-based key; the create callbacks below look the row up by it.
                savedInfo.id = new Date().getTime();
                savedInfo.synced = TortatiaAPI.Synced.SYNCING.ordinal();
                savedInfo.insert();
                Call<SavedInfoResponse> call = TortatiaAPI.getInstance().getService().createSavedInfo(new SavedInfoCreate(savedInfo));
                call.enqueue(new Callback<SavedInfoResponse>() {
                    @Override
                    public void onResponse(Call<SavedInfoResponse> call, Response<SavedInfoResponse> response) {
                        // check if request was successful
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                // The pending row is found by its temporary id. Its userId and
                                // info are copied onto a new row that carries the server id. When
                                // a full sync has replaced the rows meanwhile, a full sync brings
                                // the server's copy.
                                SavedInfo syncedSavedInfo = new Select()
                                        .from(SavedInfo.class)
                                        .where(Condition.column("id").eq(savedInfo.id))
                                        .querySingle();
                                if (syncedSavedInfo == null) return;
                                syncedSavedInfo.delete();

                                SavedInfo newSavedInfo = new SavedInfo();
                                newSavedInfo.id = response.body().id;
                                newSavedInfo.userId = syncedSavedInfo.userId;
                                newSavedInfo.info = syncedSavedInfo.info;
                                newSavedInfo.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();

                                newSavedInfo.insert();
                                return;
                            }
                        }
                        // A refused or empty answer is a failed create.
                        onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<SavedInfoResponse> call, Throwable t) {
                        // Reloaded by id so the NEW state is written to the stored row. When a
                        // full sync has already replaced the rows, nothing is found and nothing is
                        // written.
                        SavedInfo syncedSavedInfo = new Select()
                                .from(SavedInfo.class)
                                .where(Condition.column("id").eq(savedInfo.id))
                                .querySingle();
                        if(syncedSavedInfo != null) {
                            syncedSavedInfo.synced = TortatiaAPI.Synced.NEW.ordinal();

                            syncedSavedInfo.update();
                        }
                    }
                });
            } else if (savedInfo.synced == TortatiaAPI.Synced.ALTERED.ordinal()) {
                // Stored locally as ALTERED before the request; only status 200 turns it into
                // NO_CHANGES, and otherwise the next full sync sends it again.
                savedInfo.update();
                Call<SavedInfoResponse> call = TortatiaAPI.getInstance().getService().updateSavedInfo(savedInfo.id, new SavedInfoUpdate(savedInfo));
                call.enqueue(new Callback<SavedInfoResponse>() {
                    @Override
                    public void onResponse(Call<SavedInfoResponse> call, Response<SavedInfoResponse> response) {
                        if (response.code() == 200) {
                            savedInfo.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
                            savedInfo.update();
                        }
                    }

                    @Override
                    public void onFailure(Call<SavedInfoResponse> call, Throwable t) {

                    }
                });
            } else if (savedInfo.synced == TortatiaAPI.Synced.DELETED.ordinal()) {
                // Stored as DELETED first; the row is removed only on status 200, otherwise the
                // next full sync retries.
                savedInfo.update();
                Call<BaseResponse> call = TortatiaAPI.getInstance().getService().deleteSavedInfo(savedInfo.id);
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.code() == 200) {
                            savedInfo.delete();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                    }
                });
            }
        } else {
            // Offline, an existing row keeps the caller's state and is updated; otherwise it gets
            // a time-based id and is inserted for a later full sync.
            if (savedInfo.exists()) {
                savedInfo.update();
            } else {
                savedInfo.id = new Date().getTime();
                savedInfo.insert();
            }

        }
    }

    /**
     * Asks the server for the mileage of one car of the current user and passes the first entry of
     * the reply to mileageListener. The listener is not called when offline, when the call fails,
     * or when the list is null or empty.
     */
    public static void getMileage(Long carId, final MileageListener mileageListener) {
        TortatiaAPI api = TortatiaAPI.getInstance();
        Long userId = PrefUtils.get(TortatiaApplication.getAppContext(), "userid", (long) -1);
        if (!NetworkUtils.isNetworkConnected(TortatiaApplication.getAppContext())) {
            return;
        }

        Call<ArrayList<RideResponse>> call = api.getService().getMileageForUserCar(userId, carId);
        call.enqueue(new Callback<ArrayList<RideResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<RideResponse>> call, Response<ArrayList<RideResponse>> response) {
                if (response.body() != null) {
                    if(!response.body().isEmpty()) {
                        RideResponse mileageData = response.body().get(0);
                        mileageListener.mileageData(mileageData);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RideResponse>> call, Throwable t) {
                // A failure is only logged; mileageListener hears nothing.
                Log.d("[[LOGGI]]", "FAIL: " + t);
            }
        });

    }

    /**
     * anyRidesUploaded is false when the device is offline, when no NEW rides existed, or when a
     * ride upload threw.
     */
    public interface SyncListener {
        public void syncComplete(boolean anyRidesUploaded);
    }

    /**
     * Receives the ride after syncRide has stored its latest state.
     */
    public interface RideSyncedListener {
        public void rideSynced(Ride ride);
    }

    /**
     * Receives the first RideResponse of the mileage reply.
     */
    public interface MileageListener {
        public void mileageData(RideResponse mileageData);
    }

    /**
     * Replaces the listener and returns true when neither a full sync nor a ride download is
     * running, so neither of those will call the new listener until one is started again. Example:
     * called in the middle of a sync, it returns false, and the listener fires once the later of
     * the two finishes.
     */
    public static boolean setRidesSyncListener(final Listener l) {
        ridesSyncListener = l;
        return !syncing && !syncingRidesWOSending;
    }

    /**
     * Read when each callback runs, so the listener set at that moment is the one notified; null
     * means no one is told.
     */
    public static RideSyncedListener rideSyncedListener;

}
