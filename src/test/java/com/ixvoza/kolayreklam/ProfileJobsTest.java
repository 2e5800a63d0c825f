/*
 * Covers the signed-in jobs reached from the main screen: the profile and its save prompt, edits
 * kept through recreation, logout, a camera or gallery photo and its crop, the password change,
 * and the date-range report. Before each test a fresh number is registered and logged in and
 * MainAct is started, so every test begins on the main screen with a valid session. MediaProvider
 * sits under the media authority and answers the app's media requests. It shares the static picked
 * and scanned files with the tests. Saved state is read back through a newly started ProfileAct or
 * through post to the API.
 */
package com.ixvoza.kolayreklam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ixvoza.kolayreklam.view.CampaignCreateAct;
import com.ixvoza.kolayreklam.view.ChangePwdAct;
import com.ixvoza.kolayreklam.view.EntranceAct;
import com.ixvoza.kolayreklam.view.MainAct;
import com.ixvoza.kolayreklam.view.ProfileAct;
import com.ixvoza.kolayreklam.view.ProfilePhotoCropActivity;
import com.ixvoza.kolayreklam.view.RegisterAct;
import com.ixvoza.kolayreklam.view.ReportAct;
import com.ixvoza.kolayreklam.view.ReportStatusAct;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;

public class ProfileJobsTest extends AppTestBase {
    private String msisdn, password;
    private MainAct main;

    /**
     * These fields are static because Robolectric creates the provider instance, not the test, so
     * the two share the files through them.
     */
    private static File picked, scanned;

    /** The device's media provider: it knows the picked photo and the camera's file. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /** Scanning a file, as the system does for a camera's file Uri, gives it a content Uri. */
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path the app asks to scan, which the camera test checks. Whatever the
            // path, it returns one fixed content Uri under MediaStore.EXTRA_URI.
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(MediaStore.EXTRA_URI, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri and the selection are ignored: every query gets one row holding picked's
            // path. The projection must therefore name exactly one column, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { picked.getAbsolutePath() });
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void logInOnMain() throws Exception {
        picked = new File(app.getCacheDir(), "picked.jpg");
        // Registers the provider under the media authority, the one MediaStore's content Uris use,
        // so the app's media calls reach it.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        location(true, false, 41.0, 29.0);
        msisdn = newMsisdn();
        password = registerAndLogIn(msisdn);
        main = start(MainAct.class, new Intent());
        // Drains whatever MainAct started while opening, so later reads of its started activities
        // see only those the test triggers.
        shadowOf(main).getNextStartedActivity();
    }

    private ProfileAct openProfile() {
        click(main, R.id.profile);
        return follow(main, ProfileAct.class);
    }

    /**
     * A separate ProfileAct loads from the server, so these values show what was saved, not what
     * the edited screen holds.
     */
    private JSONObject profile() throws Exception {
        ProfileAct reader = start(ProfileAct.class, new Intent());
        return new JSONObject().put("name", text(reader, R.id.name)).put("originator", text(reader, R.id.originator));
    }

    @Test
    public void profileLoadsAndUpdateSavesIt() throws Exception {
        ProfileAct profile = openProfile();
        assertEquals("Ayse", text(profile, R.id.name));
        assertEquals("Kaya", text(profile, R.id.surname));
        assertEquals("Istanbul", text(profile, R.id.address));
        assertEquals(msisdn + "@example.com", text(profile, R.id.email));
        assertEquals("90" + msisdn, text(profile, R.id.originator));
        type(profile, R.id.name, "Zeynep");
        click(profile, R.id.update);
        assertEquals(app.getString(R.string.dialog_profile_update_success_message), infoMessage(profile));
        // Changing the originator gives its own message instead of the plain update one, and the
        // name saved by the first update stays Zeynep.
        type(profile, R.id.originator, "ACME");
        click(profile, R.id.update);
        assertEquals(app.getString(R.string.dialog_originator_update_message), infoMessage(profile));
        assertEquals("Zeynep", profile().getString("name"));
    }

    @Test
    public void backWithUnsavedChangesAsksToSave() throws Exception {
        ProfileAct profile = openProfile();
        type(profile, R.id.name, "Zeynep");
        profile.onBackPressed();
        // No discards the edit but still closes the screen, so the saved name stays Ayse; yes,
        // further down, saves before closing.
        confirm(profile, R.id.no);
        assertTrue(profile.isFinishing());
        assertEquals("Ayse", profile().getString("name"));

        profile = openProfile();
        type(profile, R.id.name, "Zeynep");
        profile.onBackPressed();
        confirm(profile, R.id.yes);
        assertTrue(profile.isFinishing());
        assertEquals("Zeynep", profile().getString("name"));
    }

    @Test
    public void editsSurviveRecreation() {
        org.robolectric.android.controller.ActivityController<ProfileAct> controller = Robolectric.buildActivity(ProfileAct.class, new Intent()).setup();
        idle();
        type(controller.get(), R.id.name, "Zeynep");
        // recreate destroys and rebuilds the activity; the typed name must survive it, and the
        // untouched surname still shows.
        controller.recreate();
        idle();
        assertEquals("Zeynep", text(controller.get(), R.id.name));
        assertEquals("Kaya", text(controller.get(), R.id.surname));
    }

    @Test
    public void logoutFromTheProfileEndsTheSessionAndReturnsToEntrance() throws Exception {
        ProfileAct profile = openProfile();
        click(profile, R.id.logout);
        // The token is read before confirming, because logout removes it.
        String token = app.getSharedPreferences("file_auth", 0).getString("session_id", null);
        confirm(profile, R.id.yes);
        deliver(profile, main);
        assertNull(app.getSharedPreferences("file_auth", 0).getString("session_id", null));
        follow(main, EntranceAct.class);
        app.getSharedPreferences("file_auth", 0).edit().putString("session_id", token).commit();
        // Once put back by hand, the ended token is refused by the API with 403.
        assertTrue(post("client/update", new JSONObject()).contains("403"));
    }

    /** Crops the photo in the cache file and hands the crop back to the screen. */
    private void cropInto(Activity screen) {
        ProfilePhotoCropActivity crop = follow(screen, ProfilePhotoCropActivity.class);
        click(crop, R.id.btnSave);
        deliver(crop, screen);
        ImageView photo = (ImageView) screen.findViewById(R.id.profile_photo);
        // -1 means the drawable was not built from a resource id, so the photo view now shows the
        // cropped bitmap rather than a drawable resource.
        assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraPhotoIsCroppedAndShownMasked() throws Exception {
        ProfileAct profile = openProfile();
        click(profile, R.id.profile_photo);
        // In the photo chooser dialog, item 0 is the camera; item 1, used in the gallery test, is
        // the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(profile.getExternalCacheDir(), "vd_soho_up.jpeg");
        // By the time the camera Intent is started, the app has passed the camera's file,
        // vd_soho_up.jpeg in the external cache, to the provider's call.
        assertEquals(file, scanned);
        // An empty file makes the camera's output exist. The result carries no data Intent, and
        // the crop screen must still open.
        new FileOutputStream(file).close();
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        cropInto(profile);
    }

    @Test
    public void galleryPhotoOnRegistrationIsCroppedAndShownMasked() throws Exception {
        new FileOutputStream(picked).close();
        RegisterAct register = start(RegisterAct.class, new Intent());
        click(register, R.id.profile_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(register).getNextStartedActivity();
        // The gallery request is wrapped in a chooser, with the ACTION_PICK Intent inside
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(register).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked Uri resolves through the provider's query to picked.jpg, after which the same
        // cache file that the camera path uses exists.
        assertTrue(new File(register.getExternalCacheDir(), "vd_soho_up.jpeg").exists());
        cropInto(register);
    }

    @Test
    public void passwordChangeNeedsTheCurrentOneAndMatchingNewOnes() throws Exception {
        ProfileAct profile = openProfile();
        click(profile, R.id.change_pass);
        ChangePwdAct change = follow(profile, ChangePwdAct.class);
        click(change, R.id.change);
        // The checks come in order: all fields empty first, then unequal new passwords even with a
        // wrong current one, then the current password at the server.
        assertEquals(app.getString(R.string.dialog_change_pwd_empty_message), infoMessage(change));
        type(change, R.id.old_pwd, "wrong");
        type(change, R.id.new_pwd, "secret1");
        type(change, R.id.new_pwd_repeat, "secret2");
        click(change, R.id.change);
        assertEquals(app.getString(R.string.dialog_change_pwd_dif_message), infoMessage(change));
        type(change, R.id.new_pwd_repeat, "secret1");
        click(change, R.id.change);
        assertEquals("The current password is wrong.", infoMessage(change));

        type(change, R.id.old_pwd, password);
        click(change, R.id.change);
        InfoDialog success = follow(change, InfoDialog.class);
        assertEquals(app.getString(R.string.dialog_change_pwd_success_message), text(success, R.id.message));
        click(success, R.id.ok);
        deliver(success, change);
        assertTrue(change.isFinishing());
        // Logging in with the 90 form shows that the server now takes secret1 and no longer the
        // old password.
        assertTrue(post("client/login", new JSONObject().put("msisdn", "90" + msisdn).put("pwd", "secret1")).contains("sessionId"));
        assertFalse(post("client/login", new JSONObject().put("msisdn", "90" + msisdn).put("pwd", password)).contains("sessionId"));
    }

    private void pickDate(ReportAct report, int field, int year, int month, int day) {
        click(report, field);
        // The picker is a support fragment tagged datepicker; selecting a day and pressing its
        // done button is what sets the field, and idle lets that run.
        DatePickerDialog picker = (DatePickerDialog) report.getSupportFragmentManager().findFragmentByTag("datepicker");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        idle();
    }

    @Test
    public void reportSendsTheRangeByMailAndLeadsToCampaignCreation() throws Exception {
        click(main, R.id.report);
        ReportAct report = follow(main, ReportAct.class);
        // Months are zero-based, so 2026, 2, 10 shows as 10.03.2026.
        pickDate(report, R.id.start_date, 2026, 2, 10);
        // An end on the 5th, before the start on the 10th, shows the date warning, clears the end
        // field and keeps the start.
        pickDate(report, R.id.end_date, 2026, 2, 5);
        assertEquals(app.getString(R.string.dialog_report_date_warning_message), infoMessage(report));
        assertEquals("10.03.2026", text(report, R.id.start_date));
        assertEquals("", text(report, R.id.end_date));
        pickDate(report, R.id.end_date, 2026, 2, 12);
        click(report, R.id.send);
        // The report mail is the newest in the outbox; its subject gives the range with slashes,
        // 10/03/2026 - 12/03/2026, unlike the dotted fields.
        String mail = server.getOutbox().get(server.getOutbox().size() - 1);
        assertTrue(mail.startsWith(msisdn + "@example.com: Campaign report 10/03/2026 - 12/03/2026"));

        // The report and status screens both return results to main. Main opens the status screen,
        // then the campaign creation screen.
        deliver(report, main);
        ReportStatusAct status = follow(main, ReportStatusAct.class);
        click(status, R.id.create_camp);
        deliver(status, main);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CampaignCreateAct.class.getName(), create.getComponent().getClassName());
        // getDoubleExtra falls back to 0, so a non-zero value means a latitude was put in the
        // Intent.
        assertTrue(create.getDoubleExtra("latitude", 0) != 0);
    }
}
