package com.ixvoza.kolayreklam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import webservice.WebServer;

/**
 * Runs the app under Robolectric against the web service replacement on this machine, on a device
 * that has Play services and the manifest's permissions (granted at install, the target is below
 * 23). Tasks run inline, so idle() delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static WebServer server;
    private static int lastMsisdn = 0;
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        if (server == null) {
            server = new WebServer(WebServer.PORT, app.getString(R.string.a_user), app.getString(R.string.a_pwd), "1.0");
            server.start();
        }
        server.setVersion("1.0");
    }

    @After
    public void resetTasks() {
        ShadowPausedAsyncTask.reset();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing was started from " + from, next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    /** Hands the result of a finished activity that was started for result back to its caller. */
    protected void deliver(Activity child, Activity caller) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Answers the ConfirmDialog that the caller opened last with the given button. */
    protected void confirm(Activity caller, int button) {
        com.ixvoza.kolayreklam.view.dialog.ConfirmDialog confirm = follow(caller, com.ixvoza.kolayreklam.view.dialog.ConfirmDialog.class);
        click(confirm, button);
        deliver(confirm, caller);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the InfoDialog that the activity opened last. */
    protected static String infoMessage(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no dialog", next);
        return next.getStringExtra("dialog_message");
    }

    /** A new number in its 10-digit form. */
    protected static String newMsisdn() {
        return String.format("53%08d", ++lastMsisdn);
    }

    /** Registers a client through the web service; returns the password it sent by SMS. */
    protected String register(String msisdn) throws Exception {
        post("client/register", new JSONObject().put("msisdn", "90" + msisdn).put("name", "Ayse").put("surname", "Kaya")
                .put("email", msisdn + "@example.com").put("address", "Istanbul").put("smsOriginator", "0" + msisdn));
        return lastPassword();
    }

    protected static String lastPassword() {
        List<String> outbox = server.getOutbox();
        String sms = outbox.get(outbox.size() - 1);
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }

    /** Registers a client and logs it in on the device, as EntranceAct stores it. */
    protected String registerAndLogIn(String msisdn) throws Exception {
        String password = register(msisdn);
        String session = new JSONObject(post("client/login", new JSONObject().put("msisdn", "90" + msisdn).put("pwd", password)))
                .getString("sessionId");
        app.getSharedPreferences("file_auth", 0).edit().putString("session_id", session).putString("msisdn", msisdn).commit();
        return password;
    }

    protected String post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.ws_main) + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", com.ixvoza.kolayreklam.common.WSUtil.getEncodedCredentials(app));
        connection.setRequestProperty("Session-Token", com.ixvoza.kolayreklam.common.WSUtil.getSessionToken(app));
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        java.util.Scanner in = new java.util.Scanner(connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    /** Turns the location providers on or off, and gives the device a last known place unless latitude is 0. */
    protected void location(boolean gps, boolean network, double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        if (latitude != 0) {
            Location location = new Location(network ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
