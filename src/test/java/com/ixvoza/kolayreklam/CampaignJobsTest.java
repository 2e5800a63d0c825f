/*
 * Drives the map, campaign creation, preview and send flows end to end against the local web
 * service. Each test sets the location providers and, where needed, a registered and logged-in
 * client. It then starts MainAct or CampaingPreviewAct and walks from screen to screen with follow
 * and deliver, checking intents, texts and map contents. Map state is read through the fragment
 * each activity holds under R.id.map.
 */
package com.ixvoza.kolayreklam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixvoza.kolayreklam.view.CampaignCreateAct;
import com.ixvoza.kolayreklam.view.CampaignsAct;
import com.ixvoza.kolayreklam.view.CampaingPreviewAct;
import com.ixvoza.kolayreklam.view.MainAct;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;
import com.ixvoza.kolayreklam.view.dialog.ListDialog;
import com.ixvoza.kolayreklam.view.dialog.LocationSettingsDialog;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CampaignJobsTest extends AppTestBase {

    /**
     * The cast to the base map fragment class works for any of its subclasses placed under
     * R.id.map.
     */
    private static SupportMapFragment map(android.support.v4.app.FragmentActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * A down and an up at the same point and time form a tap with no movement; idle then runs
     * whatever the click posted to the main looper.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Picks a list item through ListDialog and hands the result back. */
    private void pick(CampaignCreateAct create, int field, int position) {
        // Opening the field starts ListDialog. Clicking a row sets the dialog's result, which
        // deliver hands back to the create screen.
        click(create, field);
        ListDialog list = follow(create, ListDialog.class);
        ((ListView) list.findViewById(R.id.listview)).performItemClick(null, position, position);
        deliver(list, create);
    }

    @Test
    public void mainTakesTheLocationAndATapSetsThePoint() {
        // Only the network provider is on. The simulated last known place is tagged with that
        // provider, because network is true.
        location(false, true, 41.01, 28.97);
        MainAct main = start(MainAct.class, new Intent());
        GoogleMap map = map(main).getMap();
        // The camera starts centred on the last known place, to within 1e-9 degrees.
        assertEquals(41.01, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(28.97, map.getCameraPosition().target.longitude, 1e-9);

        View view = map(main).getView();
        // A tap 40 pixels right of the view's centre lands east of the camera target. The marker's
        // longitude must therefore exceed 28.97, while its latitude stays at 41.01 to within 1e-6.
        tap(view, view.getWidth() / 2f + 40, view.getHeight() / 2f);
        assertEquals(1, map.getMarkers().size());
        LatLng marker = map.getMarkers().get(0).getPosition();
        assertTrue(marker.longitude > 28.97);
        assertEquals(41.01, marker.latitude, 1e-6);
        click(main, R.id.create_campaign);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CampaignCreateAct.class.getName(), create.getComponent().getClassName());
        // The chosen point reaches CampaignCreateAct as the latitude and longitude extras. A
        // missing extra would read as the default 0 and fail the exact comparison.
        assertEquals(marker.latitude, create.getDoubleExtra("latitude", 0), 0);
        assertEquals(marker.longitude, create.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void withoutLocationMainAsksToTurnItOnAndOpensTheSettings() {
        // Both providers are off, and a latitude of 0 means no last known place is set.
        location(false, false, 0, 0);
        MainAct main = start(MainAct.class, new Intent());
        assertEquals(LocationSettingsDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        java.util.ArrayList<View> myLocation = new java.util.ArrayList<View>();
        // The map's my-location button is found by its text. Pressing it with no location opens
        // the settings dialog again.
        map(main).getView().findViewsWithText(myLocation, "My location", View.FIND_VIEWS_WITH_TEXT);
        myLocation.get(0).performClick();
        assertEquals(LocationSettingsDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Create campaign also goes through the dialog when there is no location. Its settings
        // button makes MainAct open the system location settings.
        click(main, R.id.create_campaign);
        LocationSettingsDialog settings = follow(main, LocationSettingsDialog.class);
        click(settings, R.id.settings);
        deliver(settings, main);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPlayServicesMainShowsTheErrorDialog() {
        // Removing the package that the base class installs leaves the device without Play
        // services.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        MainAct main = start(MainAct.class, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Besides showing, the error dialog is held in a fragment tagged play_services_error.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("play_services_error"));
    }

    @Test
    public void backAsksToExitAndYesCloses() {
        location(true, false, 41.0, 29.0);
        MainAct main = start(MainAct.class, new Intent());
        // Back does not close MainAct directly. It opens ConfirmDialog, and only a yes delivered
        // back finishes the activity.
        main.onBackPressed();
        confirm(main, R.id.yes);
        assertTrue(main.isFinishing());
    }

    @Test
    public void createPreviewAndSendOpensTheCampaignInTheList() throws Exception {
        String msisdn = newMsisdn();
        registerAndLogIn(msisdn);
        // Stores a last sender name for the client on the server; the preview later shows it as
        // the sender.
        post("client/update", new JSONObject().put("clientProfile", new JSONObject().put("lastSmsOriginator", "ACME")));
        location(true, false, 41.0, 29.0);
        MainAct main = start(MainAct.class, new Intent());
        click(main, R.id.create_campaign);
        CampaignCreateAct create = follow(main, CampaignCreateAct.class);
        // Picks positions 2 and 7 in the area and period lists, which the checks read as 750 m and
        // 2 day.
        pick(create, R.id.camp_area, 2);
        pick(create, R.id.camp_period, 7);
        assertEquals("750 m", text(create, R.id.camp_area));
        type(create, R.id.camp_name, "Lunch");
        type(create, R.id.camp_message, "Soup for free");
        // Create stays disabled until the SMS count field has text.
        assertFalse(create.findViewById(R.id.create).isEnabled());
        type(create, R.id.sms_count, "5");
        assertTrue(create.findViewById(R.id.create).isEnabled());
        click(create, R.id.create);
        // A count of 5 enables the button but is refused on click; the info dialog states the
        // allowed range of 10 to 500.
        assertEquals(app.getString(R.string.dialog_invalid_sms_count_message, 10, 500), infoMessage(create));

        // 100 lies within 10 to 500, so create goes on to the preview.
        type(create, R.id.sms_count, "100");
        click(create, R.id.create);
        CampaingPreviewAct preview = follow(create, CampaingPreviewAct.class);
        assertEquals("Lunch", text(preview, R.id.title));
        assertEquals("750 m", text(preview, R.id.area));
        assertEquals("100", text(preview, R.id.sms_count));
        assertEquals("2 day", text(preview, R.id.period));
        assertEquals("ACME", text(preview, R.id.sender));
        // The preview appends a line holding the number in its 0-prefixed form, for example
        // 05300000001, to the typed message.
        assertEquals("Soup for free\n" + app.getString(R.string.camp_prev_message_append, "0" + msisdn), text(preview, R.id.content));
        // One second of main looper time passes before the map is read, so that work posted with a
        // delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GoogleMap map = map(preview).getMap();
        // The circle's radius equals the chosen 750 m. The marker sits at the device's longitude
        // 29.0, because no point was tapped in MainAct.
        assertEquals(750, map.getCircles().get(0).getRadius(), 0);
        assertEquals(29.0, map.getMarkers().get(0).getPosition().longitude, 0);

        // Send finishes the preview. Its result finishes the create screen, whose result makes
        // MainAct open CampaignsAct on the unsended tab with the new campaign first.
        click(preview, R.id.send);
        assertTrue(preview.isFinishing());
        deliver(preview, create);
        assertTrue(create.isFinishing());
        deliver(create, main);
        CampaignsAct campaigns = follow(main, CampaignsAct.class);
        assertTrue(campaigns.findViewById(R.id.unsended).isSelected());
        ListView list = (ListView) campaigns.findViewById(R.id.listview);
        assertEquals("Lunch", ((com.ixvoza.kolayreklam.model.Campaign) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void recreatedPreviewShowsTheSenderLineAndTheAreaOnce() throws Exception {
        String msisdn = newMsisdn();
        registerAndLogIn(msisdn);
        post("client/update", new JSONObject().put("clientProfile", new JSONObject().put("lastSmsOriginator", "ACME")));
        // The preview's input is built directly, bypassing MainAct and the create screen.
        com.ixvoza.kolayreklam.ws.CreateCampaignRequest request = new com.ixvoza.kolayreklam.ws.CreateCampaignRequest();
        request.setMessage("Soup");
        request.setAreaRadius(500);
        org.robolectric.android.controller.ActivityController<CampaingPreviewAct> controller = org.robolectric.Robolectric
                .buildActivity(CampaingPreviewAct.class, new Intent().putExtra("campaign_req_obj", request)).setup();
        idle();
        // Recreation runs a second onCreate. Afterwards the content must hold the appended line
        // exactly once and the map exactly one circle.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CampaingPreviewAct preview = controller.get();
        assertEquals("Soup\n" + app.getString(R.string.camp_prev_message_append, "0" + msisdn), text(preview, R.id.content));
        assertEquals(1, map(preview).getMap().getCircles().size());
    }

    @Test
    public void editLeavesThePreview() {
        com.ixvoza.kolayreklam.ws.CreateCampaignRequest request = new com.ixvoza.kolayreklam.ws.CreateCampaignRequest();
        request.setName("Lunch");
        request.setMessage("Soup");
        CampaingPreviewAct preview = start(CampaingPreviewAct.class, new Intent().putExtra("campaign_req_obj", request));
        // Edit only finishes the preview, returning to whatever started it; no server call is
        // checked.
        click(preview, R.id.edit);
        assertTrue(preview.isFinishing());
    }
}
