/*
 * Checks the campaign list screen and its row actions against the local web service. Before each
 * test a client is registered and logged in. Campaigns are then created and started or stopped
 * through the service with post, and CampaignsAct is started to check the sended and unsended tabs
 * and the empty state. The tests also cover start, stop and delete with confirmation, the two
 * status screens and ShareDialog.
 */
package com.ixvoza.kolayreklam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvoza.kolayreklam.model.Campaign;
import com.ixvoza.kolayreklam.view.CampaignStatusActiveAct;
import com.ixvoza.kolayreklam.view.CampaignStatusPassiveAct;
import com.ixvoza.kolayreklam.view.CampaignsAct;
import com.ixvoza.kolayreklam.view.dialog.ShareDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CampaignListTest extends AppTestBase {

    @Before
    public void logIn() throws Exception {
        registerAndLogIn(newMsisdn());
    }

    /**
     * Creates a campaign by posting to campaign/create and returns the reply's campaignId, which
     * the tests use in the campaign/{id}/start and stop paths.
     */
    private long campaign(String name) throws Exception {
        JSONObject fields = new JSONObject().put("name", name).put("message", name + " message").put("areaRadius", 500)
                .put("durationHours", 24).put("maxSmsCount", 50).put("latitude", 41.0).put("longitude", 29.0);
        return new JSONObject(post("campaign/create", new JSONObject().put("campaign", fields))).getLong("campaignId");
    }

    private static ListView list(CampaignsAct campaigns) {
        return (ListView) campaigns.findViewById(R.id.listview);
    }

    private static Campaign item(CampaignsAct campaigns, int position) {
        return (Campaign) list(campaigns).getAdapter().getItem(position);
    }

    /** Clicks a button of a list row, as bound by the list's adapter. */
    private static void clickInRow(CampaignsAct campaigns, int position, int id) {
        ListView list = list(campaigns);
        // A null convertView makes the adapter build and bind a fresh row for that position. Its
        // buttons act on that campaign even though the row is not the one on screen.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        idle();
    }

    @Test
    public void listShowsStartedCampaignsUnderSendedAndTheRestUnderUnsendedNewestFirst() throws Exception {
        long first = campaign("first");
        long second = campaign("second");
        campaign("third");
        campaign("fourth");
        // first is started and then stopped, second stays running, and third and fourth are never
        // started.
        post("campaign/" + first + "/start", new JSONObject());
        post("campaign/" + first + "/stop", new JSONObject());
        post("campaign/" + second + "/start", new JSONObject());
        CampaignsAct campaigns = start(CampaignsAct.class, new Intent());
        // With started campaigns present, the screen opens on the sended tab, listing the newest
        // first, so second comes before first.
        assertTrue(campaigns.findViewById(R.id.sended).isSelected());
        assertEquals("second", item(campaigns, 0).getName());
        assertEquals("first", item(campaigns, 1).getName());
        ListView list = list(campaigns);
        // The stopped campaign's row keeps its start button disabled.
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.camp_start).isEnabled());

        click(campaigns, R.id.unsended);
        // The never-started campaigns appear under unsended, again newest first.
        assertEquals("fourth", item(campaigns, 0).getName());
        assertEquals("third", item(campaigns, 1).getName());
    }

    @Test
    public void withoutCampaignsTheServersDescriptionStandsInPlaceOfTheList() {
        CampaignsAct campaigns = start(CampaignsAct.class, new Intent());
        // The message text comes from the server's reply and takes the place of the list view.
        assertEquals("You have no campaigns yet.", text(campaigns, R.id.empty_message));
        assertTrue(visible(campaigns, R.id.empty_message));
        assertFalse(visible(campaigns, R.id.listview));
    }

    @Test
    public void startAfterConfirmationActivatesTheCampaignAndOffersToShareIt() throws Exception {
        campaign("lunch");
        CampaignsAct campaigns = start(CampaignsAct.class, new Intent());
        click(campaigns, R.id.unsended);
        // Start opens ConfirmDialog. A yes starts the campaign through the service, opens
        // ShareDialog with the campaign's message and switches to the sended tab.
        clickInRow(campaigns, 0, R.id.camp_start);
        confirm(campaigns, R.id.yes);
        Intent share = shadowOf(campaigns).getNextStartedActivity();
        assertEquals(ShareDialog.class.getName(), share.getComponent().getClassName());
        assertEquals("lunch message", share.getStringExtra("share_msg"));
        assertTrue(campaigns.findViewById(R.id.sended).isSelected());
        assertTrue(item(campaigns, 0).isActive());
    }

    @Test
    public void startWhileAnotherCampaignIsActiveShowsTheServersRefusal() throws Exception {
        // A campaign started through the service is active, so the server refuses the second start
        // and its message reaches the InfoDialog.
        post("campaign/" + campaign("first") + "/start", new JSONObject());
        campaign("second");
        CampaignsAct campaigns = start(CampaignsAct.class, new Intent());
        click(campaigns, R.id.unsended);
        clickInRow(campaigns, 0, R.id.camp_start);
        confirm(campaigns, R.id.yes);
        assertEquals("Another campaign is active. Stop it before starting this one.", infoMessage(campaigns));
        assertFalse(item(campaigns, 0).isActive());
    }

    @Test
    public void stopFromTheRowAndFromTheActiveStatusScreen() throws Exception {
        long id = campaign("lunch");
        post("campaign/" + id + "/start", new JSONObject());
        CampaignsAct campaigns = start(CampaignsAct.class, new Intent());
        // No tab click is needed because the running campaign makes the screen open on sended.
        clickInRow(campaigns, 0, R.id.camp_stop);
        confirm(campaigns, R.id.yes);
        assertFalse(item(campaigns, 0).isActive());
        // Clicking a stopped campaign's row opens the passive status screen.
        list(campaigns).performItemClick(null, 0, 0);
        idle();
        CampaignStatusPassiveAct passive = follow(campaigns, CampaignStatusPassiveAct.class);
        assertEquals("lunch", text(passive, R.id.name));

        // Restarts the campaign and starts a fresh list so the row shows it as active.
        post("campaign/" + id + "/start", new JSONObject());
        campaigns = start(CampaignsAct.class, new Intent());
        clickInRow(campaigns, 0, R.id.camp_status);
        CampaignStatusActiveAct active = follow(campaigns, CampaignStatusActiveAct.class);
        assertEquals("0", text(active, R.id.msg_count));
        // The remaining time is shown as a date and time such as 05.03.2024 14:30.
        assertTrue(text(active, R.id.remaining).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        // The count is emptied and then refreshed; showing 0 again proves it was reloaded from the
        // server.
        type(active, R.id.msg_count, "");
        click(active, R.id.refresh);
        assertEquals("0", text(active, R.id.msg_count));
        click(active, R.id.stop);
        confirm(active, R.id.yes);
        // Stopping from the status screen finishes it. Delivering its result makes the list show
        // the campaign stopped.
        assertTrue(active.isFinishing());
        deliver(active, campaigns);
        assertFalse(item(campaigns, 0).isActive());
    }

    @Test
    public void deleteAfterConfirmationRemovesTheCampaign() throws Exception {
        campaign("lunch");
        CampaignsAct campaigns = start(CampaignsAct.class, new Intent());
        click(campaigns, R.id.unsended);
        clickInRow(campaigns, 0, R.id.camp_del);
        confirm(campaigns, R.id.yes);
        // Deleting the only campaign brings back the empty message in place of the list.
        assertTrue(visible(campaigns, R.id.empty_message));
    }

    @Test
    public void shareSendsTheMessageBySmsOrPostsItToFacebook() {
        ShareDialog share = start(ShareDialog.class, new Intent().putExtra("share_msg", "Soup for free"));
        click(share, R.id.ib_message);
        // The SMS share starts an intent of the mms-sms type carrying the message in sms_body.
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Soup for free", sms.getStringExtra("sms_body"));

        click(share, R.id.ib_facebook);
        // The Facebook share first opens an alert whose positive button leads to a second alert
        // showing the message. Accepting that one ends in the share success toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Soup for free", shadowOf(feed).getMessage());
        feed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.share_success_message), ShadowToast.getTextOfLatestToast());
    }
}
