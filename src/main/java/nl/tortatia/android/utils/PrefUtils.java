/*
 * Keeps app settings in one private preferences file through ObscuredSharedPreferences. Each value
 * type has its own save/get overload, so the argument type a caller passes picks the stored type.
 * The key constants are shared across the app. For example, USER_ID is read as a long and is
 * folded into the vehicle key, so a vehicle is kept per user. Dates go through a fixed text
 * format, and clear wipes every key at once.
 */
package nl.tortatia.android.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.tortatia.android.content.ObscuredSharedPreferences;

/**
 * Typed helpers over the private "tortatia" preferences file, read and written through
 * ObscuredSharedPreferences. The constants below are the keys. A key should be read back with the
 * same type it was saved with.
 */
public class PrefUtils {
    /**
     * Read as a long elsewhere. The "no user" default is 0 or -1 depending on the caller.
     */
    public static final String USER_ID = "userid";
    public static final String EXPIRATION_DATE = "expiration_date";
    public static final String PREF_MATCHING_RIDES = "match_rides";
    public static final String VEHICLE = "vehicle";
    public static final String TOKEN = "token";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String COMPENSATION_COMMUTE = "Vergoeding_WW";
    public static final String COMPENSATION_BUSINESS = "Vergoeding_ZAK";
    public static final String AUTO_CALC = "auto_calc";
    public static final String AUTO_EXTRA_INFO = "auto_extra_info";
    public static final String IS_BUSINESS_LICENSE = "is_business_license";
    public static final String MAX_500KM_PRIVATE_MANAGER = "max_500km_private_manager";
    public static final String PRIVATE_KM_DIALOG_SHOWN_TIMESTAMP = "private_km_dialog_shown_timestamp";
    public static final String LICENSE_EXPIRED_DIALOG_SHOWN = "license_expired_shown";
    public static final String DB_MIGRATED = "db_migrated";
    public static final String FIRST_VISIT = "first_visit";
    /**
     * Stored as an int. DriveTypeUtils compares it with the DriveTypePreselection constants and
     * reads it as 0 when unset.
     */
    public static final String DRIVE_TYPE_PRESELECTION = "drive_type_preselection";
    public static final String EXPIRES = "expires";
    public static final String ONBOARDING_STATE = "onboarding_state";
    public static final String LOCAL_RIDE_START = "local_ride_start";
    public static final String LAST_SYNC = "last_sync";

    public static final String USER_NEW_TO_1_1_2 = "user_new_to_1_1_2";
    public static final String ROUTE_SELECTION_TYPE = "route_selection_type";
    public static final String SHOW_RETURN_SWITCH = "show_return_switch";
    public static final String SHOW_NAV_SWITCH = "show_nav_switch";
    public static final String ADDRESS_CURRENT_TAB = "address_current_tab";

    public static final String RIDE_COUNT = "ride_count";

    /**
     * Shared by saveDate and getDate so that a stored string parses back. The pattern has no
     * milliseconds or zone, so a round trip drops sub-second parts and relies on the default time
     * zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Builds the per-user key: user id 42 gives "42vehicle", while a missing or 0 id gives plain
     * "vehicle".
     */
    public static String getVehicleKey(Context context){
        String vehicleKey = PrefUtils.VEHICLE;
        Long userId = PrefUtils.get(context, PrefUtils.USER_ID, 0L);
        if(userId != 0) {
            vehicleKey = userId + PrefUtils.VEHICLE;
        }
        return vehicleKey;
    }


    /**
     * Removes every key in the file, including USER_ID and TOKEN, not just the ones listed here.
     */
    public static void clear(Context context) {

        getPrefs(context)
                .edit()
                .clear()
                .apply();
    }

    public static void save(Context context, String key, String value) {
        getPrefs(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return getPrefs(context)
                .getString(key, defaultValue);
    }

    public static void save(Context context, String key, boolean value) {
        getPrefs(context)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * Returns a boxed Boolean, unlike the other primitive getters.
     */
    public static Boolean get(Context context, String key, boolean defaultValue) {
        return getPrefs(context)
                .getBoolean(key, defaultValue);
    }

    public static void save(Context context, String key, long value) {
        getPrefs(context)
                .edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Use this for keys written with the long save, such as USER_ID and the vehicle key.
     */
    public static long get(Context context, String key, long defaultValue) {
        return getPrefs(context)
                .getLong(key, defaultValue);
    }

    public static void save(Context context, String key, int value) {
        getPrefs(context)
                .edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * Passing an int default selects this overload, so an int-saved key must be read with an int
     * default such as 0, not 0L.
     */
    public static int get(Context context, String key, int defaultValue) {
        return getPrefs(context)
                .getInt(key, defaultValue);
    }

    public static void save(Context context, String key, float value) {
        getPrefs(context)
                .edit()
                .putFloat(key, value)
                .apply();
    }

    public static float get(Context context, String key, float defaultValue) {
        return getPrefs(context)
                .getFloat(key, defaultValue);
    }

    public static void saveDate(Context context, String key, Date value) {
        // The value is formatted to text with dateFormat, so it must not be null.
        String strDate = dateFormat.format(value);
        getPrefs(context)
                .edit()
                .putString(key, strDate)
                .apply();
    }

    public static Date getDate(Context context, String key, Date defaultValue) {
        // A missing key reads as the empty string, which fails to parse and returns defaultValue.
        // Any text that does not fit dateFormat's pattern also returns defaultValue.
        String strDate = getPrefs(context)
                .getString(key, "");

        try {
            return dateFormat.parse(strDate);
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    /**
     * Checks only whether the key is present, whatever type is stored, and returns a boxed
     * Boolean.
     */
    public static Boolean contains(Context context, String key) {
        return getPrefs(context)
                .contains(key);
    }

    /**
     * Deletes one key, so a later get returns the caller's default.
     */
    public static void remove(Context context, String key) {
        getPrefs(context)
                .edit()
                .remove(key)
                .apply();
    }

    /**
     * Builds a new wrapper on every call. All helpers in this class read and write the same
     * "tortatia" file.
     */
    public static ObscuredSharedPreferences getPrefs(Context context) {
        return new ObscuredSharedPreferences(context, context.getSharedPreferences("tortatia", Context.MODE_PRIVATE));
    }
}
