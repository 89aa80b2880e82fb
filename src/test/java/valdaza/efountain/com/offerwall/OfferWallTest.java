/*
 * Robolectric tests that drive the offer wall against the local OfferServer. A plain activity
 * opens Offer_activity, the main looper is idled until the wall's progress dialog closes, and the
 * list's rows are read back as "name | points | text" strings. Installs are simulated by
 * registering a PackageInfo with the shadow package manager and then broadcasting
 * ACTION_PACKAGE_ADDED to InstallUninstallReceiver. Messages meant for the game are read from the
 * UnityPlayer log tag. Tests that start the server rely on stopServer to free its port before the
 * next test binds the same address.
 */
package valdaza.efountain.com.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtato.snowadventure.R;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import offerserver.OfferServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never start the server, which is why stopServer checks it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once, so the next test can bind GlobalUtil's
            // address again.
            server.stop(0);
        }
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms so the HTTP request can progress on its own thread, then idles
        // the main looper so posted work such as onPostExecute runs. After ten seconds it returns
        // without failing, and the caller's asserts report the timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the wall from a plain activity, as the game does, and waits for its request to end. */
    static Offer_activity openWall() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric, call only records the start intent. Building from
        // getNextStartedActivity then launches the wall with that same intent.
        Offer_activity.call(game);
        Offer_activity wall = Robolectric.buildActivity(Offer_activity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Treats the latest dialog as the wall's progress dialog. The failure test shows it closes
        // even when the request fails.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return wall;
    }

    /** The rows the wall shows: name, points and text of each. */
    static List<String> rows(Offer_activity wall) {
        ListView list = wall.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Rows are built through the adapter instead of the ListView's children, so every item
        // counts even though the list was never laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.appName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.points)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.appDesc)).getText());
        }
        return rows;
    }

    static void sendPackageAdded(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        // setClass makes the broadcast explicit to InstallUninstallReceiver, and the package: URI
        // carries the package name.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .setClass(app, InstallUninstallReceiver.class));
        // Idling runs the receiver's onReceive before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs the package on the device, so that the install receiver hears of it. */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The package is registered before the broadcast.
        // addedPackageThatIsNotInstalledRecordsNothing shows that a broadcast for an unregistered
        // package records nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        sendPackageAdded(packageName);
    }

    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps the UnityPlayer log calls in the order they were made, which the
        // index-based checks below rely on.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void wallListsOffersLeavingOutInstalledOnes() throws Exception {
        server = OfferServer.start();
        // icerace is installed before the wall opens, so the expected rows hold only the two
        // offers that are not installed.
        install("com.example.icerace");
        assertEquals(List.of("Ski Jump | Coins: 50 | Install Ski Jump", "Snow Puzzle | Coins: 30 | Play one game"),
                rows(openWall()));
    }

    @Test
    public void failedRequestClosesDialogAndShowsNothing() throws Exception {
        // No server is started here, so the request fails and the wall lists nothing.
        Offer_activity wall = openWall();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(), rows(wall));
    }

    @Test
    public void tapHandsOfferToGameAndInstallIsReported() throws Exception {
        server = OfferServer.start();
        Offer_activity wall = openWall();
        ((ListView) wall.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The tap is expected to store package_points_NO under the package name, here
        // com.example.skijump_50_NO; the later install turns it to _YES.
        assertEquals("com.example.skijump_50_NO", wall.getSharedPreferences("Offer_activity", 0).getString("com.example.skijump", ""));
        String message = unityMessages().get(0);
        // The message is package#points#click URL. tid must be 36 hex digits and hyphens, the
        // length of a UUID string.
        assertTrue(message, message.matches("AndroidCallbacks\\.OpenURL\\(com\\.example\\.skijump#50#"
                + "https://offers\\.example/click\\?app=ski&tid=[0-9a-f-]{36}\\)"));
        assertTrue(wall.isFinishing());

        // isAppInstalled is expected to be false until install registers the package with the
        // package manager.
        assertFalse(Offer_activity.isAppInstalled(wall, "com.example.skijump"));
        install("com.example.skijump");
        assertTrue(Offer_activity.isAppInstalled(wall, "com.example.skijump"));
        assertEquals("com.example.skijump_50_YES", wall.getSharedPreferences("Offer_activity", 0).getString("com.example.skijump", ""));
        // Index 1, because the tap's OpenURL message is still first in the log.
        assertEquals("AndroidCallbacks.appInstall(com.example.skijump#50)", unityMessages().get(1));
    }

    @Test
    public void addedPackageThatIsNotInstalledRecordsNothing() {
        sendPackageAdded("com.example.missing");
        // The receiver's record is expected under key packageName in preferences named
        // AppController. An unregistered package must leave that key absent and send no game
        // message.
        assertFalse(app.getSharedPreferences("AppController", 0).contains("packageName"));
        assertEquals(List.of(), unityMessages());
    }

    @Test
    public void userRegSendsDeviceAndCampaign() throws Exception {
        server = OfferServer.start();
        // registrations is static and shared across tests, so it is cleared before counting.
        OfferServer.registrations.clear();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SIM country is set in lower case; LOCATION is expected upper-cased to DE.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        Offer_activity.sendUserReg(game, "token-1");
        await(() -> OfferServer.registrations.size() == 1);
        JSONObject reg = new JSONObject(OfferServer.registrations.get(0));
        // All 21 keys are expected, including empty ones: SOURCE and GCLID are empty strings
        // before any referrer arrives.
        assertEquals(21, reg.length());
        assertEquals("token-1 DE 1.0  ", String.join(" ", reg.getString("TOKEN_ID"), reg.getString("LOCATION"),
                reg.getString("APP_VER"), reg.getString("SOURCE"), reg.getString("GCLID")));

        // An implicit broadcast, so it reaches receivers registered for INSTALL_REFERRER. The
        // referrer is encoded whole, matching CaimpaignReciever's decode-then-split.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
                Uri.encode("utm_source=a&utm_medium=b&utm_term=c&utm_content=d&utm_campaign=e&gclid=f")));
        shadowOf(Looper.getMainLooper()).idle();
        Offer_activity.sendUserReg(game, "token-2");
        await(() -> OfferServer.registrations.size() == 2);
        reg = new JSONObject(OfferServer.registrations.get(1));
        assertEquals(21, reg.length());
        // SOURCE is expected to equal UTM_SOURCE once a referrer has been stored.
        assertEquals("a a b c d e f", String.join(" ", reg.getString("SOURCE"), reg.getString("UTM_SOURCE"),
                reg.getString("UTM_MEDIUM"), reg.getString("UTM_TERM"), reg.getString("UTM_CONTENT"),
                reg.getString("UTM_CAMPAIGN"), reg.getString("GCLID")));
    }

    @Test
    public void launcherShowsLayoutAndBuildsMenu() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling builds the action bar's options menu.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The first child of the content frame is expected to be a TextView reading "Offer wall".
        assertEquals("Offer wall", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
