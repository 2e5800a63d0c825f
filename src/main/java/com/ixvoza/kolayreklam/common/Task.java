/*
 * Runs a single REST call off the UI thread and hands its outcome to a TaskListener. The
 * constructor records the activity, listener, task id and dialog flags, and onPreExecute may then
 * show a progress dialog. doInBackground chooses POST, GET or DELETE from the argument count and
 * task id and passes the work to one of three request helpers. Each helper builds an Apache
 * HttpClient request with timeouts, Basic credentials and a session token read through WSUtil from
 * the activity, then turns the response into a Message. onPostExecute dismisses the dialog and
 * calls the listener, while cancelling the dialog cancels the task so that onCancelled calls the
 * listener instead.
 */
package com.ixvoza.kolayreklam.common;

import static com.ixvoza.kolayreklam.common.Constant.CONNECTION_SOCKET_TIMEOUT;
import static com.ixvoza.kolayreklam.common.Constant.CONNECTION_TIMEOUT;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_CANCEL;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_ERROR_IO;
import static com.ixvoza.kolayreklam.common.Constant.STATUS_CODE_OK;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_DELETE;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_START;
import static com.ixvoza.kolayreklam.common.Constant.TASK_CAMPAIGN_STOP;
import static com.ixvoza.kolayreklam.common.Constant.TASK_LOGIN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;

import com.ixvoza.kolayreklam.R;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HTTP request in the background and passes the result to the listener as a Message. Its
 * what field is STATUS_CODE_OK for a readable body, STATUS_CODE_CANCEL for cancellation,
 * STATUS_CODE_ERROR for other failures and STATUS_CODE_ERROR_IO for transport errors. Its obj field
 * always holds a String.
 */
public class Task extends AsyncTask<Object, Message, Message> implements DialogInterface.OnCancelListener {
	/**
	 * Used on the UI thread for the dialog and on the background thread as the Context for WSUtil.
	 * If it is null, the helpers' WSUtil calls throw, and the generic catch reports
	 * STATUS_CODE_ERROR.
	 */
	private Activity mActivity;
	private TaskListener taskListener;
	/**
	 * Returned to the listener unchanged. It also selects the HTTP method in doInBackground and
	 * decides whether a POST sends Session-Token.
	 */
	private int taskID;
	/**
	 * cancelable lets the user dismiss the dialog with back, which cancels the whole task through
	 * onCancel.
	 */
	private boolean showProgressDialog, cancelable;
	/**
	 * Created only when the dialog is shown, so it stays null otherwise. onPostExecute checks for
	 * that.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Runs with no progress dialog and no user cancellation.
	 */
	public Task(Activity activity, TaskListener taskListener, int taskID) {
		this(activity, taskListener, taskID, false, false);
	}

	// ----------------------------------------------------------------------------------------
	public Task(Activity activity, TaskListener taskListener, int taskID, boolean showProgressDialog, boolean cancelable) {
		mActivity = activity;
		this.taskListener = taskListener;
		this.taskID = taskID;
		this.showProgressDialog = showProgressDialog;
		this.cancelable = cancelable;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Any exception while building or showing the dialog is swallowed, so the request still
		// runs without a dialog.
		try {
			// The isFinishing check keeps a dialog from being attached to an activity that is
			// being torn down.
			if (mActivity != null && !mActivity.isFinishing() && showProgressDialog) {
				progressDialog = new ProgressDialog(mActivity);
				progressDialog.setCancelable(cancelable);
				progressDialog.setMessage(mActivity.getResources().getString(R.string.dialog_waiting_message));
				// Registering this task as the cancel listener connects dialog cancellation to
				// onCancel below.
				progressDialog.setOnCancelListener(this);
				progressDialog.show();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected Message doInBackground(Object... params) {
		// Two params mean a POST with params[1] as the JSON body. Otherwise taskID picks the
		// method: a campaign delete sends DELETE, start and stop post with no body, and any other
		// id gets. params[0] must be non-null because toString is called on it.
		if (params.length == 2) {
			return requestPost(params[0].toString(), (String) params[1]);
		} else {
			if (taskID == TASK_CAMPAIGN_DELETE) {
				return requestDelete(params[0].toString());
			} else if (taskID == TASK_CAMPAIGN_START || taskID == TASK_CAMPAIGN_STOP) {
				return requestPost(params[0].toString(), null);
			} else {
				return requestGet(params[0].toString());
			}
		}
	}

	@Override
	protected void onPostExecute(Message resultMessage) {
		super.onPostExecute(resultMessage);

		// Exceptions from the dismissal and from the listener itself are swallowed here.
		try {
			if (mActivity != null && !mActivity.isFinishing() && showProgressDialog) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			// When the activity is finishing or gone, the result is dropped and the listener is
			// never told.
			if (mActivity != null && !mActivity.isFinishing() && taskListener != null) {
				taskListener.onTaskFinished(taskID, resultMessage);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// A cancelled task ends here instead of in onPostExecute, so the listener gets
		// STATUS_CODE_CANCEL with an empty body.
		Message resultMessage = new Message();
		resultMessage.what = STATUS_CODE_CANCEL;
		resultMessage.obj = "";

		// The activity and listener checks match onPostExecute, but here a listener exception is
		// not caught.
		if (mActivity != null && !mActivity.isFinishing() && taskListener != null) {
			taskListener.onTaskFinished(taskID, resultMessage);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Passing true interrupts the background thread if it is running. AsyncTask then calls
		// onCancelled rather than onPostExecute.
		cancel(true);
	}

	// ----------------------------------------------------------------------------------------
	// HTTP POST
	private Message requestPost(String postUrl, String jsonObj) {

		Message message = new Message();

		try {

			// A connect or read that exceeds these limits throws an IOException subtype, which is
			// reported as STATUS_CODE_ERROR_IO.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_SOCKET_TIMEOUT);
			// The client here is built with defaults, and the timeouts reach the call through the
			// request's own params on the next lines.
			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(postUrl);
			httppost.setParams(httpParameters);
			// Computed on the background thread from string resources through mActivity.
			httppost.setHeader("Authorization", WSUtil.getEncodedCredentials(mActivity));

			httppost.setHeader("Content-Type", "application/json;charset=utf-8");
			httppost.setHeader("Accept", "application/json;charset=utf-8");
			httppost.setHeader("Accept-Language", "tr,en;q=0.8,en-US;q=0.6");
			// Campaign start and stop pass null, so their POST goes out with no entity at all.
			if (jsonObj != null) {
				httppost.setEntity(new StringEntity(jsonObj, "UTF-8"));
			}
			// TASK_LOGIN is posted without a Session-Token header.
			if (taskID != TASK_LOGIN) {
				httppost.setHeader("Session-Token", WSUtil.getSessionToken(mActivity));
			}
			// Blocks the background thread until the response arrives or a timeout fires.
			HttpResponse response = client.execute(httppost);

			// Example mapping: 200 and 404 both give STATUS_CODE_OK with the server's body, while
			// 500 gives STATUS_CODE_ERROR with "ERROR".
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				message.what = STATUS_CODE_OK;
				// If the response has no entity, EntityUtils throws IllegalArgumentException, and
				// the generic catch reports STATUS_CODE_ERROR.
				message.obj = EntityUtils.toString(entity, "UTF-8");
			} else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404) {
				// Client error responses still carry a body for the listener
				HttpEntity entity = response.getEntity();
				// STATUS_CODE_OK does not mean success. The listener must read the body to tell a
				// 200 from a 4xx response.
				message.what = STATUS_CODE_OK;
				message.obj = EntityUtils.toString(entity, "UTF-8");
			} else {
				// Any other status, such as 5xx or a redirect, is reported as STATUS_CODE_ERROR
				// without its body.
				message.what = STATUS_CODE_ERROR;
				message.obj = "ERROR";
			}

		} catch (ClientProtocolException e) {
			// Network and protocol failures are reported as STATUS_CODE_ERROR_IO with the exception
			// text. Everything else falls through to STATUS_CODE_ERROR.
			message.what = STATUS_CODE_ERROR_IO;
			message.obj = e.toString();
		} catch (IOException e) {
			message.what = STATUS_CODE_ERROR_IO;
			message.obj = e.toString();
		} catch (Exception e) {
			message.what = STATUS_CODE_ERROR;
			message.obj = e.toString();
		}

		return message;
	}

	// ----------------------------------------------------------------------------------------
	// HTTP GET
	private Message requestGet(String getUrl) {
		Message message = new Message();

		try {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_SOCKET_TIMEOUT);
			// Unlike POST, the timeouts go into the client's constructor.
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(getUrl);
			httpget.setHeader("Authorization", WSUtil.getEncodedCredentials(mActivity));
			httpget.setHeader("Content-Type", "application/json;charset=utf-8");
			httpget.setHeader("Accept", "application/json;charset=utf-8");
			// GET and DELETE always send Session-Token. When no token is stored, the value is an
			// empty string.
			httpget.setHeader("Session-Token", WSUtil.getSessionToken(mActivity));
			httpget.setHeader("Accept-Language", "tr,en;q=0.8,en-US;q=0.6");

			HttpResponse response = client.execute (httpget);

			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();

				message.what = STATUS_CODE_OK;
				message.obj = EntityUtils.toString(entity, "UTF-8");
			} else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404) {
				// As with POST, these statuses are also reported as STATUS_CODE_OK and carry the
				// server's body.
				HttpEntity entity = response.getEntity();

				message.what = STATUS_CODE_OK;
				message.obj = EntityUtils.toString(entity, "UTF-8");
			} else {
				message.what = STATUS_CODE_ERROR;
				message.obj = "ERROR";
			}

		} catch (ClientProtocolException e) {
			message.what = STATUS_CODE_ERROR_IO;
			message.obj = e.toString();
		} catch (IOException e) {
			message.what = STATUS_CODE_ERROR_IO;
			message.obj = e.toString();
		} catch (Exception e) {
			message.what = STATUS_CODE_ERROR;
			message.obj = e.toString();
		}

		return message;
	}

	// ------------------------------------------------------------------------------------------------------------
	// HTTPDELETE
	private Message requestDelete(String deleteUrl) {
		Message message = new Message();

		try {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_SOCKET_TIMEOUT);
			// DELETE uses the same timeouts, headers and status mapping as GET.
			HttpClient client = new DefaultHttpClient(httpParameters);

			HttpDelete httpDelete = new HttpDelete(deleteUrl);

			httpDelete.setHeader("Authorization", WSUtil.getEncodedCredentials(mActivity));
			httpDelete.setHeader("Content-Type", "application/json;charset=utf-8");
			httpDelete.setHeader("Accept", "application/json;charset=utf-8");
			httpDelete.setHeader("Session-Token", WSUtil.getSessionToken(mActivity));
			httpDelete.setHeader("Accept-Language", "tr,en;q=0.8,en-US;q=0.6");

			HttpResponse response = client.execute (httpDelete);

			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entityNo = response.getEntity();

				message.what = STATUS_CODE_OK;
				message.obj = EntityUtils.toString(entityNo, "UTF-8");
			} else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404) {
				HttpEntity entityNo = response.getEntity();

				message.what = STATUS_CODE_OK;
				message.obj = EntityUtils.toString(entityNo, "UTF-8");
			} else {
				message.what = STATUS_CODE_ERROR;
				message.obj = "ERROR";
			}

		} catch (ClientProtocolException e) {
			message.what = STATUS_CODE_ERROR_IO;
			message.obj = e.toString();
		} catch (IOException e) {
			message.what = STATUS_CODE_ERROR_IO;
			message.obj = e.toString();
		} catch (Exception e) {
			message.what = STATUS_CODE_ERROR;
			message.obj = e.toString();
		}

		return message;
	}

}
