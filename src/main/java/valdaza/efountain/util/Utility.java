/*
 * Static helpers that each read one device, network or app detail as a string, from a system
 * service, Build or the JVM defaults. Several of them pass platform values through orEmpty, so a
 * null from the platform comes back as an empty string.
 */
package valdaza.efountain.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Utility {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Prefers the network's ISO country and falls back to the default locale's country, so "de"
     * becomes "DE". If both are empty, the result is "". Locale.US keeps the upper-casing
     * independent of the device language.
     */
    public static String getCountryCode(Context context) {
        String country = orEmpty(telephony(context).getNetworkCountryIso());
        if (country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * Returns a random UUID string of 36 characters with hyphens, new on every call.
     */
    public static String getTransactionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * getDeviceId throws SecurityException when the app lacks phone-state permission, and that
     * case returns "".
     */
    public static String getImeiNumber(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        // Takes the first com.google account in the order AccountManager returns them, or "" when
        // there is none.
        return accounts.length > 0 ? accounts[0].name : "";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOperatorName(Context context) {
        return orEmpty(telephony(context).getNetworkOperatorName());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        try {
            // A missing package or any other failure gives "". versionName is returned without
            // orEmpty, so a package that declares no version name gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getInternetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns the active network's type name, such as WIFI or MOBILE, only while it is
        // connected. No active network, or one not connected, gives "".
        return info != null && info.isConnected() ? orEmpty(info.getTypeName()) : "";
    }
}
