/*
 * Shows the offer wall. onCreate posts the country and fixed game details to GlobalUtil.OFFER_URL
 * through HttpJsonTask, which calls onTaskComplete with the response body. That callback caches
 * the raw JSON under "offers" for InstallUninstallReceiver, builds Offer objects for packages not
 * already in the installed set, and refreshes the CustomListAdapter that shares offerList. Tapping
 * a row records a pending _NO click, asks Unity to open the offer URL and closes the activity.
 * Static helpers open the wall, check recorded installs and post a device registration to
 * GlobalUtil.REG_URL.
 */
package valdaza.efountain.com.offerwall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valdaza.efountain.adapter.CustomListAdapter;
import valdaza.efountain.app.AppController;
import valdaza.efountain.model.Offer;
import valdaza.efountain.util.AsyncTaskHandler;
import valdaza.efountain.util.CaimpaignReciever;
import valdaza.efountain.util.GlobalUtil;
import valdaza.efountain.util.HttpJsonTask;
import valdaza.efountain.util.HttpJsonTask_NoCallBack;
import valdaza.efountain.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer_activity extends Activity implements AsyncTaskHandler<String> {
    private CustomListAdapter adapter;
    private ListView listView;
    private ProgressDialog pDialog;
    SharedPreferences prefs;
    private static final String TAG = Offer_activity.class.getSimpleName();
    JSONObject jsonParam = new JSONObject();
    /**
     * The adapter holds this same list, so onTaskComplete appends to it and must call
     * notifyDataSetChanged afterwards.
     */
    private List<Offer> offerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and list ids are resolved by name at runtime, like in CustomListAdapter.
        int layoutId = getResources().getIdentifier("activity_offer_activity", "layout", getPackageName());
        setContentView(layoutId);
        int listId = getResources().getIdentifier("list", "id", getPackageName());
        this.listView = findViewById(listId);
        this.adapter = new CustomListAdapter(this, this.offerList);
        this.listView.setAdapter(this.adapter);
        // Click records live in a preferences file named after this class;
        // InstallUninstallReceiver reads the same file to mark them _YES.
        final SharedPreferences clickPrefs = getSharedPreferences(Offer_activity.class.getSimpleName(), MODE_PRIVATE);
        try {
            // On a fresh object each accumulate call just puts its key once, so these work as
            // plain puts.
            this.jsonParam.accumulate("country", Utility.getCountryCode(getApplication()));
            this.jsonParam.accumulate("gameId", "1");
            this.jsonParam.accumulate("gameName", "SnowMan");
            this.jsonParam.accumulate("gameType", "adventure");
            this.jsonParam.accumulate("RequestType", "games_offer_wall");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs asynchronously, and rows appear only after onTaskComplete fills
        // offerList.
        new HttpJsonTask(this, this, GlobalUtil.OFFER_URL, this.jsonParam, "Loading Offer wall").execute(new String[0]);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Offer master = (Offer) Offer_activity.this.adapter.getItem(position);
                // Both the plain and percent-encoded forms of the %TRANSID% placeholder are
                // replaced with a new transaction id per tap.
                String clickID = Utility.getTransactionId();
                String clickUrl = master.getOfferUrl().replace("%TRANSID%", clickID).replace("%25TRANSID%25", clickID);
                // Unity receives package#points#url, e.g. com.x#50#<url with id>.
                String send_message = master.getPackageName() + "#" + master.getPoints() + "#" + clickUrl;
                // Stored as package_points_NO, e.g. com.x_50_NO. A later tap on the same offer
                // overwrites it.
                clickPrefs.edit().putString(master.getPackageName(), master.getPackageName() + "_" + master.getPoints() + "_NO").commit();
                UnityPlayer.UnitySendMessage("AndroidCallbacks", "OpenURL", send_message);
                // The wall closes after each tap; Unity opens the URL.
                Offer_activity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing so it does not outlive the activity.
        hidePDialog();
    }

    private void hidePDialog() {
        // The null check makes repeated calls harmless, and clearing the field stops a second
        // dismiss.
        if (this.pDialog != null) {
            this.pDialog.dismiss();
            this.pDialog = null;
        }
    }

    @Override
    public void onTaskComplete(Bundle data) {
        this.prefs = getApplicationContext().getSharedPreferences(AppController.class.getSimpleName(), MODE_PRIVATE);
        // This set is only read, so unlike in the receiver it is not copied.
        Set<String> myAppsList = this.prefs.getStringSet("packageName", new HashSet<String>());
        SharedPreferences.Editor editor = this.prefs.edit();
        String json = data.getString(GlobalUtil.TAG_RESPONSEBODY);
        // Both branches end with the new response body stored under "offers"; the receiver matches
        // installs against this latest copy.
        if (this.prefs.getString("offers", null) == null) {
            editor.putString("offers", json).commit();
        } else {
            this.prefs.edit().remove("offers").commit();
            this.prefs.edit().putString("offers", json).commit();
        }
        try {
            // A missing field or malformed entry throws and ends the loop; offers added before it
            // stay in the list.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Offer offer = new Offer();
                offer.setAlertText(obj.getString("alertText"));
                offer.setAppName(obj.getString("appName"));
                offer.setDescription(obj.getString("description"));
                offer.setImageUrl(obj.getString("imageUrl"));
                offer.setOfferUrl(obj.getString("offerUrl"));
                offer.setPackageName(obj.getString("packageName"));
                offer.setPoints(obj.getString("points"));
                offer.setText(obj.getString("text"));
                // Packages already in the installed set are hidden. The name is trimmed before the
                // exact, case-sensitive lookup.
                if (!myAppsList.contains(offer.getPackageName().trim())) {
                    this.offerList.add(offer);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so any offers added before it still show.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Opens the offer wall from the given activity.
     */
    public static void call(Activity activity) {
        Intent i = new Intent(activity, Offer_activity.class);
        activity.startActivity(i);
    }

    public static String getLocation(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);
        // Returns the SIM's country code; sendUserReg upper-cases it.
        return telephonyManager.getSimCountryIso();
    }

    /**
     * Reads the installed set kept by InstallUninstallReceiver rather than asking PackageManager.
     * The match is exact and case-sensitive.
     */
    public static boolean isAppInstalled(Activity activity, String app) {
        boolean result = false;
        SharedPreferences prefs = activity.getSharedPreferences(AppController.class.getSimpleName(), MODE_PRIVATE);
        Set<String> myAppsList = prefs.getStringSet("packageName", new HashSet<String>());
        if (myAppsList.contains(app)) {
            result = true;
        }
        return result;
    }

    /**
     * Builds the registration payload from device, account, network and campaign values plus the
     * gcm_id token, and posts it without waiting for a response.
     */
    public static void sendUserReg(Activity activity, String gcm_id) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.accumulate("IMEI_NO", Utility.getImeiNumber(activity));
            jsonParam.accumulate("EMAIL", Utility.getAccount(activity));
            jsonParam.accumulate("MAKE", Utility.getDeviceName());
            jsonParam.accumulate("MODEL", Utility.getDeviceName());
            jsonParam.accumulate("TOKEN_ID", gcm_id);
            jsonParam.accumulate("LOCATION", getLocation(activity).toUpperCase());
            // INSTALL_MODE is always sent empty.
            jsonParam.accumulate("INSTALL_MODE", "");
            jsonParam.accumulate("OPERATOR", Utility.getOperatorName(activity));
            jsonParam.accumulate("TIMEZONE", Utility.getTimeZone());
            jsonParam.accumulate("ANDROID_VER", Utility.getAndroidVersion());
            jsonParam.accumulate("APP_VER", Utility.getAppVersion(activity));
            jsonParam.accumulate("ANDROID_ID", Utility.getDeviceID(activity));
            jsonParam.accumulate("DEVICE_NAME", Utility.getDeviceName());
            jsonParam.accumulate("NETWORK_TYPE", Utility.getInternetType(activity));
            // SOURCE and UTM_SOURCE both take the same campaign source value.
            jsonParam.accumulate("SOURCE", CaimpaignReciever.getSource());
            jsonParam.accumulate("UTM_SOURCE", CaimpaignReciever.getSource());
            jsonParam.accumulate("UTM_MEDIUM", CaimpaignReciever.getMedium());
            jsonParam.accumulate("UTM_TERM", CaimpaignReciever.getTerm());
            jsonParam.accumulate("UTM_CONTENT", CaimpaignReciever.getContent());
            jsonParam.accumulate("UTM_CAMPAIGN", CaimpaignReciever.getCampaign());
            jsonParam.accumulate("GCLID", CaimpaignReciever.getGclid());
            Log.e("USER_REG", "Called");
            // The request is only started if every value above was added without a JSONException.
            new HttpJsonTask_NoCallBack(activity, GlobalUtil.REG_URL, jsonParam, "Loading Offer wall").execute(new String[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
