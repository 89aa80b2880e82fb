/*
 * onReceive splits the referrer extra into key=value pairs and saves each pair in a private
 * SharedPreferences file named after this class. The static getters later read the utm_* and gclid
 * keys from that file through AppController's instance. A key that was never stored reads as an
 * empty string.
 */
package valdaza.efountain.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import valdaza.efountain.app.AppController;

// Keeps the install campaign from the referrer, so that registrations after a restart send it too.
public class CaimpaignReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        // The whole referrer is URL-decoded before splitting, so an encoded referrer such as
        // utm_source%3Da%26gclid%3Df yields the two pairs utm_source=a and gclid=f. A repeated key
        // keeps its last value.
        for (String pair : Uri.decode(referrer).split("&")) {
            // The limit of 2 keeps any further = inside the value. A pair with no =, such as foo,
            // gives one element and is skipped.
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                editor.putString(keyValue[0], keyValue[1]);
            }
        }
        // commit writes synchronously, so the values are stored before onReceive returns.
        editor.commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CaimpaignReciever.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // Relies on AppController.onCreate having run. Before that, getInstance is null and prefs
        // throws NullPointerException.
        return prefs(AppController.getInstance()).getString(key, "");
    }

    public static String getSource() {
        return get("utm_source");
    }

    public static String getMedium() {
        return get("utm_medium");
    }

    public static String getTerm() {
        return get("utm_term");
    }

    public static String getContent() {
        return get("utm_content");
    }

    public static String getCampaign() {
        return get("utm_campaign");
    }

    public static String getGclid() {
        return get("gclid");
    }
}
