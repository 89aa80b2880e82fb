/*
 * Handles package install broadcasts: it adds the new package name to the "packageName" set in the
 * AppController preferences, turns a pending click record in the Offer_activity preferences from
 * _NO to _YES, and tells the Unity "AndroidCallbacks" object about the install when the package
 * matches an offer cached under "offers". Offer_activity writes both the click records and the
 * cached offer JSON, so Unity hears of an install only when that cache exists and lists the
 * package. Removal broadcasts are accepted but do nothing.
 */
package valdaza.efountain.com.offerwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valdaza.efountain.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallUninstallReceiver extends BroadcastReceiver {
    Context context;
    List<String> installedAppList;
    int requestType;
    List<String> uninstalledAppList;

    @Override
    public void onReceive(Context receivedContext, Intent intent) {
        // Keeps the context in a field; the rest of the method uses the parameter directly.
        this.context = receivedContext;
        try {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                PackageManager pm = receivedContext.getPackageManager();
                ApplicationInfo info = null;
                try {
                    // Package broadcasts carry a package: URI, so the scheme-specific part is the
                    // package name.
                    info = pm.getApplicationInfo(intent.getData().getSchemeSpecificPart(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the lookup failed, info is null, and the exception from reading it is caught
                // at the end of this block, so nothing is recorded.
                try {
                    String appName = info.packageName;
                    Log.e("APPNAME", appName);
                    SharedPreferences prefs = receivedContext.getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE);
                    SharedPreferences clickPrefs = receivedContext.getSharedPreferences(Offer_activity.class.getSimpleName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // copy, the set returned by getStringSet must not be modified
                    Set<String> myAppsList = new HashSet<>(prefs.getStringSet("packageName", new HashSet<String>()));
                    myAppsList.add(appName);
                    // Offer_activity stores clicks as package_points_NO; the "NA" default means
                    // the wall never sent a click for this package.
                    String value = clickPrefs.getString(appName, "NA");
                    if (!value.equalsIgnoreCase("NA")) {
                        // For example, com.x_50_NO becomes com.x_50_YES.
                        clickPrefs.edit().putString(appName, value.replace("_NO", "_YES")).commit();
                    }
                    // The package is added to the installed set whether or not it was clicked or
                    // offered.
                    editor.putStringSet("packageName", myAppsList).commit();
                    String offers = prefs.getString("offers", null);
                    if (offers != null) {
                        try {
                            JSONArray jsonArray = new JSONArray(offers);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject offer = jsonArray.getJSONObject(i);
                                // Package names are compared ignoring case. Each matching entry
                                // sends its own message, such as com.x#50, so duplicate entries
                                // send duplicate callbacks.
                                if (offer.getString("packageName").equalsIgnoreCase(appName)) {
                                    String send_message = appName + "#" + offer.getString("points");
                                    Log.e("AppInstall:", send_message);
                                    UnityPlayer.UnitySendMessage("AndroidCallbacks", "appInstall", send_message);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removal is detected but no state changes, so uninstalled packages stay in the
            // installed set.
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
