/*
 * Drives the entry screens end to end against the local web server held by the base class: the
 * splash version check, terms then registration, login with its stored session, password reset,
 * help, and logout. Each test starts an activity and feeds it input through the base helpers. It
 * then checks the info message shown, the screen started next, or what the server and the
 * file_auth preferences hold afterwards. Where one screen closes with a result, deliver is called
 * before follow looks for the screen it leads to.
 */
package com.ixvoza.kolayreklam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvoza.kolayreklam.view.EntranceAct;
import com.ixvoza.kolayreklam.view.HelpAct;
import com.ixvoza.kolayreklam.view.LoginAct;
import com.ixvoza.kolayreklam.view.MainAct;
import com.ixvoza.kolayreklam.view.CampaignsAct;
import com.ixvoza.kolayreklam.view.RegisterAct;
import com.ixvoza.kolayreklam.view.RememberPwdAct;
import com.ixvoza.kolayreklam.view.SplashAct;
import com.ixvoza.kolayreklam.view.TermsAndConditionsAct;
import com.ixvoza.kolayreklam.view.dialog.EntranceWarningDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EntryJobsTest extends AppTestBase {

    @Test
    public void splashWithTheAppsVersionOpensEntrance() {
        SplashAct splash = start(SplashAct.class, new Intent());
        follow(splash, EntranceAct.class);
    }

    @Test
    public void splashWithAnotherVersionAsksToUpdateInTheStore() {
        // A version other than the app's brings up the update prompt, and its positive button has
        // to open the store page for this package.
        server.setVersion("2.0");
        SplashAct splash = start(SplashAct.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_update_message), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.ixvoza.kolayreklam", store.getDataString());
    }

    @Test
    public void registrationShowsTheTermsThenRegistersAndSendsThePassword() {
        EntranceAct entrance = start(EntranceAct.class, new Intent());
        click(entrance, R.id.register);
        TermsAndConditionsAct terms = follow(entrance, TermsAndConditionsAct.class);
        assertEquals(webservice.WebServer.TERMS, text(terms, R.id.tv_terms_conditions));
        click(terms, R.id.accept);
        // The terms screen's result goes back to the entrance, and only after that does the
        // entrance open the registration form.
        deliver(terms, entrance);
        RegisterAct register = follow(entrance, RegisterAct.class);

        String msisdn = newMsisdn();
        type(register, R.id.name, "Ali");
        type(register, R.id.surname, "Demir");
        type(register, R.id.msisdn, "12345");
        type(register, R.id.email, "ali@example.com");
        // This is the outbox size before any submit. A valid registration's mail lands at this
        // index, and the two refused submits must leave the count unchanged.
        int sent = server.getOutbox().size();
        click(register, R.id.submit);
        // "12345" is refused as a number; once the number is valid, "ali@example" is then refused
        // as an address.
        assertEquals(app.getString(R.string.dialog_invalid_msisdn_message), infoMessage(register));
        type(register, R.id.msisdn, msisdn);
        type(register, R.id.email, "ali@example");
        click(register, R.id.submit);
        assertEquals(app.getString(R.string.dialog_invalid_email_message), infoMessage(register));
        assertEquals(sent, server.getOutbox().size());

        type(register, R.id.email, "ali@example.com");
        click(register, R.id.submit);
        // The originator field shows the registered number as typed, while the mail goes to it
        // with 90 in front.
        assertEquals(msisdn, text(register, R.id.sms_originator));
        assertEquals(app.getString(R.string.dialog_register_success_message), infoMessage(register));
        assertTrue(server.getOutbox().get(sent).startsWith("90" + msisdn + ": "));
    }

    @Test
    public void loginStoresTheSessionAndOpensMainAfterTheWarning() throws Exception {
        String msisdn = newMsisdn();
        String password = register(msisdn);
        EntranceAct entrance = start(EntranceAct.class, new Intent());
        click(entrance, R.id.login);
        // Both fields empty give the app's own empty message, while a wrong password shows the
        // server's text.
        assertEquals(app.getString(R.string.dialog_empty_message), infoMessage(entrance));
        // The leading-zero form is accepted, and the stored msisdn keeps it exactly as typed
        // rather than in the 90 form.
        type(entrance, R.id.msisdn, "0" + msisdn);
        type(entrance, R.id.pwd, "wrong");
        click(entrance, R.id.login);
        assertEquals("The mobile number or the password is wrong.", infoMessage(entrance));

        type(entrance, R.id.pwd, password);
        click(entrance, R.id.login);
        SharedPreferences auth = app.getSharedPreferences("file_auth", 0);
        assertEquals("0" + msisdn, auth.getString("msisdn", null));
        assertFalse(auth.getString("session_id", "").isEmpty());
        // A warning dialog sits between login and the main screen; accepting it is what opens
        // MainAct.
        EntranceWarningDialog warning = follow(entrance, EntranceWarningDialog.class);
        click(warning, R.id.accept);
        deliver(warning, entrance);
        follow(entrance, MainAct.class);
    }

    @Test
    public void passwordResetSendsANewPasswordToAKnownClient() throws Exception {
        String msisdn = newMsisdn();
        String password = register(msisdn);
        RememberPwdAct remember = start(RememberPwdAct.class, new Intent());
        type(remember, R.id.msisdn, msisdn);
        type(remember, R.id.email, "someone@example.com");
        click(remember, R.id.send);
        assertEquals("No client has this mobile number and e-mail address.", infoMessage(remember));

        // Only the pairing of the number with the address it was registered under, the number at
        // example.com, is accepted.
        type(remember, R.id.email, msisdn + "@example.com");
        click(remember, R.id.send);
        assertEquals(app.getString(R.string.dialog_remember_pwd_success_message), infoMessage(remember));
        assertFalse(password.equals(lastPassword()));
    }

    @Test
    public void helpOpensTheHelpScreen() {
        EntranceAct entrance = start(EntranceAct.class, new Intent());
        click(entrance, R.id.help);
        follow(entrance, HelpAct.class);
    }

    @Test
    public void logoutEndsTheSessionAndAnOldTokenLeadsToLogin() throws Exception {
        String msisdn = newMsisdn();
        String password = registerAndLogIn(msisdn);
        SharedPreferences auth = app.getSharedPreferences("file_auth", 0);
        String oldToken = auth.getString("session_id", null);
        MainAct main = start(MainAct.class, new Intent());
        click(main, R.id.logout);
        // Logout asks for confirmation; after yes, session_id is removed from file_auth and the
        // entrance opens.
        confirm(main, R.id.yes);
        assertNull(auth.getString("session_id", null));
        follow(main, EntranceAct.class);

        // Putting the ended token back shows that the server refuses it: a screen that needs a
        // session sends the user to LoginAct instead.
        auth.edit().putString("session_id", oldToken).commit();
        CampaignsAct campaigns = start(CampaignsAct.class, new Intent());
        LoginAct login = follow(campaigns, LoginAct.class);
        type(login, R.id.msisdn, msisdn);
        type(login, R.id.pwd, password);
        click(login, R.id.login);
        // A successful login here finishes LoginAct and stores a fresh token in place of the old
        // one.
        assertTrue(login.isFinishing());
        assertFalse(oldToken.equals(auth.getString("session_id", null)));
    }
}
