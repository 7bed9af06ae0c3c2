/*
 * Reports the app's platform and version. For example, osVersion "5.1" is sent as "Android 5.1".
 */
package nl.tortatia.android.api.requests;

public class UserOsUpdate {

    private String App_OS;
    private String App_Version;

    public UserOsUpdate(String osVersion, String versionName) {
        this.App_OS = "Android " + osVersion;
        this.App_Version = versionName;
    }

}
