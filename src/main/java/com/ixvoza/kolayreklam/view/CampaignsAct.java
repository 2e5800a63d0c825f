/*
 * Loads the user's campaigns from the campaign list web service, splits them into started-before
 * and never-started lists sorted by descending id, and shows one list at a time behind two tab
 * buttons. Every request is a Task with this activity as listener, and onTaskFinished branches
 * first on the transport code, then on the HTTP status in the JSON body, then on the task id.
 * Tapping a row stores it in selectedCamp and requests its status; the response picks the active
 * or passive status screen from that stored campaign. Confirmed delete, start and stop results
 * from child screens each send their request, and each successful response reloads the list. A
 * start also records startCampId, so showShareDialog can find that campaign's message in the
 * selected tab's list.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_DELETE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_START;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_STATUS;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_STOP;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_DIALOG_INFO;
import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_ID;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_NAME;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_SENT_MSG_COUNT;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_STOP_DATE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_STOP_HOUR;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_SHARE_MSG;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_DELETE;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_LIST;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_START;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_STATUS;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_STOP;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.adapter.CampaignsListAdapter;
import com.ixvoza.kolayreklam.common.Task;
import com.ixvoza.kolayreklam.common.TaskListener;
import com.ixvoza.kolayreklam.model.Campaign;
import com.ixvoza.kolayreklam.view.dialog.InfoDialog;
import com.ixvoza.kolayreklam.view.dialog.ShareDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's campaigns in two tabs: "sended" holds campaigns started at least once,
 * "unsended" the rest. Each web service call is a Task whose ID picks the branch in
 * onTaskFinished.
 */
public class CampaignsAct extends WSBaseActivity implements View.OnClickListener, TaskListener {

	private ListView listView;
	private Button sendedButton, unsendedButton;
	private TextView emptyMessageTextView;
	
	/**
	 * startCampId is set only by runCampStartTask and is not cleared after the share dialog, so
	 * later share lookups reuse the last started id. hightlightCampId comes from the launching
	 * intent, with -1 meaning none; the first list load that sees it resets it to -1, so later
	 * reloads open on the sended tab.
	 */
	private long startCampId = -1, hightlightCampId = -1;
	/**
	 * True when any started campaign in the last list response is active; the adapter receives it
	 * only on the sended tab.
	 */
	private boolean hasActiveCamp;
	
	/**
	 * Both are null until the first successful list response, and each later response replaces
	 * them with new lists.
	 */
	private ArrayList<Campaign> sendedCampaigns, unsendedCampaigns;
	/**
	 * Written by runCampStatusTask and read when the status response arrives; a second tap before
	 * that response overwrites it.
	 */
	private Campaign selectedCamp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_campaigns);
		
		// A missing extra gives parseLong a null string, which also throws NumberFormatException,
		// so hightlightCampId keeps -1 in that case as well as for non-numeric text.
		try {
			if (getIntent() != null)
				hightlightCampId = Long.parseLong(getIntent().getStringExtra(INTENT_KEY_CAMPAIGN_ID));
		} catch (NumberFormatException nfe) { }

		sendedButton = (Button) findViewById(R.id.sended);
		sendedButton.setOnClickListener(this);
		unsendedButton = (Button) findViewById(R.id.unsended);
		unsendedButton.setOnClickListener(this);

		emptyMessageTextView = (TextView) findViewById(R.id.empty_message);
		emptyMessageTextView.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.listview);
		// Single choice mode marks the tapped row as checked; the click itself only starts the
		// status request.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The status screen is not opened directly; the status request must come back
				// first.
				runCampStatusTask(((CampaignsListAdapter) parent.getAdapter()).getItem(position));
			}
		});

		// The list request runs last so every view field is assigned before any response can touch
		// it.
		runCampaignTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sended:
			// Tapping the tab that is already selected does nothing; otherwise the adapter is
			// rebuilt from the cached list, and an empty or not yet loaded list clears the list
			// view.
			if (!sendedButton.isSelected()) {
				onTabClick(true);
				
				if (sendedCampaigns != null && sendedCampaigns.size() > 0) {
					CampaignsListAdapter adapter = new CampaignsListAdapter(CampaignsAct.this, CampaignsAct.this, R.layout.item_campaign, sendedCampaigns);
					adapter.setHasActiveCamp(hasActiveCamp);
					listView.setAdapter(adapter);
				} else {
					listView.setAdapter(null);
				}
			}
			break;
		case R.id.unsended:
			if (!unsendedButton.isSelected()) {
				onTabClick(false);
				
				if (unsendedCampaigns != null && unsendedCampaigns.size() > 0) {
					CampaignsListAdapter adapter = new CampaignsListAdapter(CampaignsAct.this, CampaignsAct.this, R.layout.item_campaign, unsendedCampaigns);
					// Campaigns on this tab were never started, so the active-campaign flag is
					// always off here.
					adapter.setHasActiveCamp(false);
					listView.setAdapter(adapter);
				} else {
					listView.setAdapter(null);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * STATUS_CODE_OK carries a JSON body whose "status" holds an HTTP code; STATUS_CODE_ERROR and
	 * STATUS_CODE_ERROR_IO are transport failures. A missing key or bad JSON throws and ends in
	 * onException.
	 */
	@Override
	public void onTaskFinished(int taskID, Message message) {
		try {
			switch (message.what) {
			case STATUS_CODE_OK: { // web service response
				JSONObject resp = new JSONObject(message.obj.toString());

				switch (resp.getInt("status")) {
				case HttpURLConnection.HTTP_OK:
					if (taskID == TASK_CAMPAIGN_LIST) { // on camp list retrieved
						
						// Reset before the loop so the flag reflects only this response, not a
						// campaign that has since stopped.
						hasActiveCamp = false;
						
						sendedCampaigns = new ArrayList<Campaign>();
						unsendedCampaigns = new ArrayList<Campaign>();
						
						JSONArray campaignList = resp.optJSONArray("campaignList");
						if (campaignList != null) {
							for (int i = 0; i < campaignList.length(); i++) {
								// A campaign entry that fails to parse is skipped, so one bad
								// entry does not empty the whole list.
								try {
									Campaign item = new Campaign(campaignList.getJSONObject(i));
									if (item.hasBeenStartedBefore()) {
										if (item.isActive()) hasActiveCamp = true;
										sendedCampaigns.add(item);
									} else {
										unsendedCampaigns.add(item);
									}
								} catch (Exception e) { }
							}
							
							if (sendedCampaigns.size() > 0) {
								// Higher ids come first; ids 3, 7 and 5 sort to 7, 5, 3.
								Collections.sort(sendedCampaigns, new Comparator<Campaign>() {
									
									@Override
									public int compare(Campaign lhs, Campaign rhs) {
										try {
											return (rhs.getId() > lhs.getId()) ? 1 : -1;
										} catch (Exception e) {
											return 0;
										}
									}
								});
							}
							
							if (unsendedCampaigns.size() > 0) {
								Collections.sort(unsendedCampaigns, new Comparator<Campaign>() {
									
									@Override
									public int compare(Campaign lhs, Campaign rhs) {
										try {
											return (rhs.getId() > lhs.getId()) ? 1 : -1;
										} catch (Exception e) {
											return 0;
										}
									}
								});
							}

							// When the array exists but yields no campaigns, the list and
							// empty-message visibility stay as they were before this response.
							if (sendedCampaigns.size() > 0 || unsendedCampaigns.size() > 0) {
								emptyMessageTextView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
							
							// Only whether an id was passed matters here: it opens the unsended
							// tab with item animation, once.
							if (hightlightCampId != -1) {
								CampaignsListAdapter adapter = new CampaignsListAdapter(CampaignsAct.this, CampaignsAct.this, R.layout.item_campaign, unsendedCampaigns);
								// As on the unsended tab's click, never the active-campaign state.
								adapter.setHasActiveCamp(false);
								adapter.setAnimateItem(true);
								listView.setAdapter(adapter);
								
								hightlightCampId = -1;
								
								onTabClick(false);
							} else {
								CampaignsListAdapter adapter = new CampaignsListAdapter(CampaignsAct.this, CampaignsAct.this, R.layout.item_campaign, sendedCampaigns);
								adapter.setHasActiveCamp(hasActiveCamp);
								listView.setAdapter(adapter);
								
								onTabClick(true);
							}
						} else {
							// A response without a campaignList key counts as no campaigns at all.
							emptyMessageTextView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					} else if (taskID == TASK_CAMPAIGN_STATUS) { // on camp status retrieved
						if (selectedCamp != null) {
							Intent intent = null;
							if (selectedCamp.isActive()) {
								intent = new Intent(CampaignsAct.this, CampaignStatusActiveAct.class);
							} else {
								intent = new Intent(CampaignsAct.this, CampaignStatusPassiveAct.class);
							}
							
							// A JSON null comes back from getString as the text "null", which is
							// mapped to an empty string, as is a missing value on the Java side.
							String stopDate = resp.getString("stopDate");
							if (stopDate == null) {
								stopDate = "";
							} else if (stopDate.equals("null")) {
								stopDate = "";
							}
							String stopHour = resp.getString("stopHour");
							if (stopHour == null) {
								stopHour = "";
							} else if (stopHour.equals("null")) {
								stopHour = "";
							}
							
							intent.putExtra(INTENT_KEY_CAMPAIGN_ID, selectedCamp.getId());
							intent.putExtra(INTENT_KEY_CAMPAIGN_NAME, selectedCamp.getName());
							// A missing sentMessageCount throws here, so the exception path runs
							// and no status screen opens.
							intent.putExtra(INTENT_KEY_CAMPAIGN_SENT_MSG_COUNT, resp.getInt("sentMessageCount"));
							intent.putExtra(INTENT_KEY_CAMPAIGN_STOP_DATE, stopDate);
							intent.putExtra(INTENT_KEY_CAMPAIGN_STOP_HOUR, stopHour);
							// Returning ACT_RES_CODE_OK from this screen reloads the list.
							startActivityForResult(intent, ACT_REQ_CODE_CAMPAIGN_STATUS);
							overridePendingTransition(0, 0);
						} else {
							onError();
						}
					} else if (taskID == TASK_CAMPAIGN_DELETE) { // delete
						// After a delete the list is reloaded so the removed campaign disappears
						// and the tab contents are rebuilt.
						runCampaignTask();
					} else if (taskID == TASK_CAMPAIGN_START) { // start
						// The share dialog comes after the warning dialog when there is one;
						// onActivityResult for ACT_REQ_CODE_DIALOG_INFO shows it.
						runCampaignTask();
						
						// A non-empty statusDescription other than the text "null" is shown as a
						// warning dialog; an empty one or no key at all goes straight to the share
						// dialog.
						if (resp.has("statusDescription")) {
							String description = resp.getString("statusDescription");
							if (description != null && !description.equals("") && !description.equals("null")) {
								Intent dialogIntent = new Intent(CampaignsAct.this, InfoDialog.class);
								dialogIntent.putExtra(INTENT_KEY_DIALOG_TITLE, getString(R.string.dialog_title_warning));
								dialogIntent.putExtra(INTENT_KEY_DIALOG_MESSAGE, description);
								startActivityForResult(dialogIntent, ACT_REQ_CODE_DIALOG_INFO);
								overridePendingTransition(0, 0);
							} else {
								showShareDialog();
							}
						} else {
							showShareDialog();
						}
					} else if (taskID == TASK_CAMPAIGN_STOP) { // stop
						// A stopped campaign changes its active state, so the whole list is
						// reloaded to refresh hasActiveCamp and the rows.
						runCampaignTask();
					}
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					// Without a statusCode key nothing is shown for a 400 response. ADAPTER019 on
					// the list request hides the list and shows the server's text in the
					// empty-message view; if statusDescription is missing there, getString throws
					// after the list is already hidden.
					if (resp.has("statusCode")) {
						
						if (taskID == TASK_CAMPAIGN_LIST && resp.getString("statusCode").equals("ADAPTER019")) {
							listView.setAdapter(null);
							listView.setVisibility(View.GONE);
							
							String description = resp.getString("statusDescription");
							if (description != null && !description.equals("")) {
								emptyMessageTextView.setText(description);
							}
							emptyMessageTextView.setVisibility(View.VISIBLE);
						} else {
							if (resp.has("statusDescription")) {
								String description = resp.getString("statusDescription");
								if (description != null && !description.equals("")) {
									showMessage(description);
								} else {
									onError();
								}
							}
						}
					}
					break;
				// 404 and 401 both show the server description, fall back to the generic error
				// when it is empty, and show nothing when the key is absent.
				case HttpURLConnection.HTTP_NOT_FOUND:
					if (resp.has("statusDescription")) {
						String description = resp.getString("statusDescription");
						if (description != null && !description.equals("")) {
							showMessage(description);
						} else {
							onError();
						}
					}
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					if (resp.has("statusDescription")) {
						String description = resp.getString("statusDescription");
						if (description != null && !description.equals("")) {
							showMessage(description);
						} else {
							onError();
						}
					}
					break;
				// A 403 shows the optional server message as a toast and always opens the login
				// screen; this activity is not finished, so it stays on the back stack.
				case HttpURLConnection.HTTP_FORBIDDEN:
					if (resp.has("message")) {
						String description = resp.optString("message");
						if (description != null && !description.equals("")) {
							Toast.makeText(CampaignsAct.this, description, Toast.LENGTH_LONG).show();
						}
					}
					startActivity(new Intent(CampaignsAct.this, LoginAct.class));
					break;
				default:
					onError();
					break;
				}
			}
				break;
			case STATUS_CODE_ERROR: // web service error
				onWSError();
				break;
			case STATUS_CODE_ERROR_IO: // web service timeout
				onWSTimeout();
				break;
			default:
				onError();
				break;
			}
		} catch (Exception e) {
			onException();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// ACT_RES_CODE_OK is the result code the child screens use for "confirmed". The default -1
		// for a missing campaign_id is rejected by the run methods with onError.
		switch (requestCode) {
		// Every branch except the info dialog needs ACT_RES_CODE_OK; delete, start and stop also
		// need result data carrying the campaign id.
		case ACT_REQ_CODE_CAMPAIGN_DELETE: // delete
			if (resultCode == ACT_RES_CODE_OK && data != null)
				runCampDeleteTask(data.getLongExtra(INTENT_KEY_CAMPAIGN_ID, -1));
			break;
		case ACT_REQ_CODE_CAMPAIGN_START: // start
			if (resultCode == ACT_RES_CODE_OK && data != null)
				runCampStartTask(data.getLongExtra(INTENT_KEY_CAMPAIGN_ID, -1));
			break;
		case ACT_REQ_CODE_CAMPAIGN_STATUS: // campaign status screen
			if (resultCode == ACT_RES_CODE_OK)
				runCampaignTask();
			break;
		case ACT_REQ_CODE_CAMPAIGN_STOP: // stop
			if (resultCode == ACT_RES_CODE_OK && data != null)
				runCampStopTask(data.getLongExtra(INTENT_KEY_CAMPAIGN_ID, -1));
			break;
		// The share dialog follows the warning dialog whatever result code that dialog returns.
		case ACT_REQ_CODE_DIALOG_INFO:
			showShareDialog();
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	private void runCampaignTask() {
		// Each call creates a new Task; the response lands in onTaskFinished with
		// TASK_CAMPAIGN_LIST.
		Task task = new Task(CampaignsAct.this, CampaignsAct.this, TASK_CAMPAIGN_LIST, true, false);
		task.execute(getString(R.string.ws_main) + getString(R.string.ws_campaign_list));
	}
	
	/**
	 * A null campaign sends no request and shows the generic error; otherwise the status URL is
	 * the main endpoint plus the status path formatted with the campaign id.
	 */
	public void runCampStatusTask(Campaign selectedCampaign) {
		if (selectedCampaign != null) {
			selectedCamp = selectedCampaign;
			
			Task task = new Task(CampaignsAct.this, CampaignsAct.this, TASK_CAMPAIGN_STATUS, true, false);
			task.execute(getString(R.string.ws_main) + getString(R.string.ws_campaign_status, String.valueOf(selectedCampaign.getId())));
		} else {
			onError();
		}
	}

	private void runCampDeleteTask(long campaignID) {
		// -1 is the default id used by onActivityResult when the extra is missing; it sends
		// nothing.
		if (campaignID != -1) {
			Task task = new Task(CampaignsAct.this, CampaignsAct.this, TASK_CAMPAIGN_DELETE, true, false);
			task.execute(getString(R.string.ws_main) + getString(R.string.ws_campaign_delete, String.valueOf(campaignID)));
		} else {
			onError();
		}
	}

	private void runCampStartTask(long campaignID) {
		if (campaignID != -1) {
			// Stored before the request so the start response can find this campaign's message for
			// sharing.
			startCampId = campaignID;
			
			Task task = new Task(CampaignsAct.this, CampaignsAct.this, TASK_CAMPAIGN_START, true, false);
			task.execute(getString(R.string.ws_main) + getString(R.string.ws_campaign_start, String.valueOf(campaignID)));
		} else {
			onError();
		}
	}

	private void runCampStopTask(long campaignID) {
		if (campaignID != -1) {
			Task task = new Task(CampaignsAct.this, CampaignsAct.this, TASK_CAMPAIGN_STOP, true, false);
			task.execute(getString(R.string.ws_main) + getString(R.string.ws_campaign_stop, String.valueOf(campaignID)));
		} else {
			onError();
		}
	}
	
	private void showShareDialog() {
		// Only the list of the currently selected tab is searched; if the id is not in it, msg
		// stays null and no dialog appears. With duplicate ids the last match wins.
		if (startCampId != -1) {
			String msg = null;
			
			if (sendedButton.isSelected()) {
				for (int i = 0; i < sendedCampaigns.size(); i++) {
					if (sendedCampaigns.get(i).getId() == startCampId)
						msg = sendedCampaigns.get(i).getMessage();
				}
			} else {
				for (int i = 0; i < unsendedCampaigns.size(); i++) {
					if (unsendedCampaigns.get(i).getId() == startCampId)
						msg = unsendedCampaigns.get(i).getMessage();
				}
			}
			
			// The isFinishing check keeps a closing activity from starting the share dialog.
			if (msg != null && !isFinishing()) {
				Intent dialogIntent = new Intent(CampaignsAct.this, ShareDialog.class);
				dialogIntent.putExtra(INTENT_KEY_SHARE_MSG, msg);
				startActivity(dialogIntent);
				overridePendingTransition(0, 0);
			}
		}
	}
	
	/**
	 * Only selection state and text colors change here; callers set the adapter themselves.
	 */
	private void onTabClick(boolean isFirstTab) {
		if (isFirstTab) {
			sendedButton.setSelected(true);
			sendedButton.setTextColor(getResources().getColor(R.color.header_tab_gray_dark));
			
			unsendedButton.setSelected(false);
			unsendedButton.setTextColor(getResources().getColor(R.color.header_tab_gray_light));
		} else {
			sendedButton.setSelected(false);
			sendedButton.setTextColor(getResources().getColor(R.color.header_tab_gray_light));
			
			unsendedButton.setSelected(true);
			unsendedButton.setTextColor(getResources().getColor(R.color.header_tab_gray_dark));
		}
	}
}
