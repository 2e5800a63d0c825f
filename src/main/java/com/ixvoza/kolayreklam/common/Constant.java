/*
 * Collects the keys and codes that activities, dialogs and tasks share. These are preference file
 * and key names, a photo file name, connection timeouts, status codes, an SMS count range, intent
 * extra keys, request codes, result codes and task ids. The sender and the reader of a value must
 * use the same constant, so changing a value here changes it for both at once.
 */
package com.ixvoza.kolayreklam.common;

/**
 * Holds only static final int and String fields, so each value is a compile-time constant inlined
 * wherever it is read.
 */
public class Constant
{
	// application constants
	// ---------------------------------------------------------------------------------
	public static final String SP_FILE_AUTH = "file_auth";
	
	/**
	 * Keys inside the preference file named by SP_FILE_AUTH; a stored value is found only under
	 * the key it was written with.
	 */
	public static final String SP_KEY_LOGIN_POPUP = "login_popup";
	public static final String SP_KEY_SESSION_ID = "session_id";
	public static final String SP_KEY_MSISDN = "msisdn";
	
	public static final String PROFILE_PHOTO_FILE_NAME = "vd_soho_up.jpeg";
	
	/**
	 * 15 * 1000 gives 15000, and the socket timeout below is 17 * 1000 = 17000, which is 2000 more
	 * than this.
	 */
	public static final int CONNECTION_TIMEOUT = 15 * 1000;
	public static final int CONNECTION_SOCKET_TIMEOUT = 17 * 1000; // slightly longer than CONNECTION_TIMEOUT
	
	// ---------------------------------------------------------------------------------
	
	// activity return codes
	// ---------------------------------------------------------------------------------
	public static final int STATUS_CODE_OK = 9000;
	/**
	 * The four status codes run from 9000 to 9003, with OK at 9000. None of them equals another or
	 * any request or result code in this class.
	 */
	public static final int STATUS_CODE_ERROR = 9002;
	public static final int STATUS_CODE_CANCEL = 9001;
	public static final int STATUS_CODE_ERROR_IO = 9003;
	/**
	 * Lower and upper limits for an SMS count, 10 and 500.
	 */
	public static final int SMS_COUNT_MIN = 10;
	public static final int SMS_COUNT_MAX = 500;
	// ---------------------------------------------------------------------------------
	
	// activity result keys
	// ---------------------------------------------------------------------------------
	public static final String INTENT_KEY_CAMPAIGN_ID = "campaign_id";
	/**
	 * A value put into an Intent under one of these strings can be read back only with the same
	 * string, as the adapter does with INTENT_KEY_CAMPAIGN_ID when it opens ConfirmDialog.
	 */
	public static final String INTENT_KEY_CAMPAIGN_NAME = "campaign_name";
	public static final String INTENT_KEY_CAMPAIGN_STOP_DATE = "campaign_stop_date";
	public static final String INTENT_KEY_CAMPAIGN_STOP_HOUR = "campaign_stop_hour";
	public static final String INTENT_KEY_CAMPAIGN_REQ = "campaign_req_obj";
	public static final String INTENT_KEY_CAMPAIGN_SENT_MSG_COUNT = "campaign_sent_msg_count";
	public static final String INTENT_KEY_CAMPAIGN_FROM_LIST = "camp_from_list";
	public static final String INTENT_KEY_DIALOG_MESSAGE = "dialog_message";
	public static final String INTENT_KEY_DIALOG_TITLE = "dialog_title";
	public static final String INTENT_KEY_DIALOG_LIST_ITEMS = "dialog_list_items";
	public static final String INTENT_KEY_DIALOG_SELECTED_ITEM_POSITION = "dialog_selected_item_position";
	public static final String INTENT_KEY_DIALOG_SELECTED_ITEM = "dialog_selected_item";
	public static final String INTENT_KEY_SHARE_MSG = "share_msg";
	public static final String INTENT_KEY_SMS_SENDER = "sms_sender";
	public static final String INTENT_KEY_SMS_CONTENT = "sms_content";
	/**
	 * This is a different string from INTENT_KEY_CAMPAIGN_ID, so a value put under one key is not
	 * found under the other.
	 */
	public static final String INTENT_KEY_DIALOG_CAMP_ID = "dialog_camp_id";
	public static final String INTENT_KEY_DIALOG_CAMP_NAME = "dialog_camp_name";
	public static final String INTENT_KEY_LATITUDE = "latitude";
	public static final String INTENT_KEY_LONGITUDE = "longitude";
	// ---------------------------------------------------------------------------------
	
	// request codes
	// ---------------------------------------------------------------------------------
	public static final int ACT_REQ_CODE_CAMPAIGN_CREATE = 5221;
	/**
	 * Each request code in this class, from the general group through the activity group, has its
	 * own value. This lets a result be matched to the request that produced it.
	 */
	public static final int ACT_REQ_CODE_TERMS_OF_USE = 5242;
	public static final int ACT_REQ_CODE_CROP_PHOTO = 5227;
	public static final int ACT_REQ_CODE_GOOGLE_PLAY_SERVICE = 5236;
	public static final int ACT_REQ_CODE_CAMERA = 5220;
	public static final int ACT_REQ_CODE_SELECT_FILE = 5241;
	// ---------------------------------------------------------------------------------
	
	// request codes for dialogs
	// ---------------------------------------------------------------------------------
	public static final int ACT_REQ_CODE_DIALOG_CAMP_PERIOD = 5228;
	/**
	 * The dialog request codes run in order from 5228 to 5234.
	 */
	public static final int ACT_REQ_CODE_DIALOG_CAMP_RANGE= 5229;
	public static final int ACT_REQ_CODE_DIALOG_CONFIRMATION= 5230;
	public static final int ACT_REQ_CODE_DIALOG_ENTRANCE = 5231;
	public static final int ACT_REQ_CODE_DIALOG_EXIT = 5232;
	public static final int ACT_REQ_CODE_DIALOG_INFO = 5233;
	public static final int ACT_REQ_CODE_DIALOG_LOGOUT = 5234;
	// ---------------------------------------------------------------------------------
	
	// request codes for activities
	// ---------------------------------------------------------------------------------
	public static final int ACT_REQ_CODE_CAMPAIGN_START = 5224;
	/**
	 * The campaign list adapter passes the start, stop and delete codes in this group when it
	 * opens ConfirmDialog. A result under one of them therefore names the action being confirmed.
	 */
	public static final int ACT_REQ_CODE_CAMPAIGN_PREV = 52223;
	public static final int ACT_REQ_CODE_CAMPAIGN_STOP = 5226;
	public static final int ACT_REQ_CODE_CAMPAIGN_DELETE = 5222;
	public static final int ACT_REQ_CODE_CAMPAIGN_STATUS = 5225;
	public static final int ACT_REQ_CODE_REFRESH_LIST = 5238;
	public static final int ACT_REQ_CODE_REPORT_STATUS = 5240;
	public static final int ACT_REQ_CODE_REPORT = 5239;
	public static final int ACT_REQ_CODE_PROFILE = 5237;
	public static final int ACT_REQ_CODE_DIALOG_SETTINGS = 5235;
	// ---------------------------------------------------------------------------------
	
	// response codes coming from activities
	// ---------------------------------------------------------------------------------
	public static final int ACT_RES_CODE_EXIT_APP = 53401;
	/**
	 * Result codes run from 5333 to 5340, plus 53401. Each is unique and differs from every
	 * request code above.
	 */
	public static final int ACT_RES_CODE_ACCEPT = 5333;
	public static final int ACT_RES_CODE_LOGOUT = 5334;
	public static final int ACT_RES_CODE_OK = 5335;
	public static final int ACT_RES_CODE_SELECTED_ITEM = 5336;
	public static final int ACT_RES_CODE_SHOW_CAMP = 5337;
	public static final int ACT_RES_CODE_SHOW_CAMP_LIST = 5338;
	public static final int ACT_RES_CODE_SHOW_REPORT_STATUS = 5339;
	public static final int ACT_RES_CODE_SHOW_SETTINGS = 5340;
	// ---------------------------------------------------------------------------------
	
	// json task codes
	// ---------------------------------------------------------------------------------
	public static final int TASK_CAMPAIGN_CREATE = 1;
	/**
	 * Task ids run from 1 to 16, one per operation, with no value used twice.
	 */
	public static final int TASK_CAMPAIGN_DELETE = 2;
	public static final int TASK_CAMPAIGN_LIST = 3;
	public static final int TASK_CAMPAIGN_START = 4;
	public static final int TASK_CAMPAIGN_STATUS = 5;
	public static final int TASK_CAMPAIGN_STOP = 6;
	public static final int TASK_CHANGE_PWD = 7;
	public static final int TASK_LOGIN = 8;
	public static final int TASK_LOGOUT = 9;
	public static final int TASK_PROFILE = 10;
	public static final int TASK_REGISTER = 11;
	public static final int TASK_REPORT_SEND = 12;
	public static final int TASK_RESET = 13;
	public static final int TASK_SETTINGS = 14;
	public static final int TASK_TERMS_AND_CONDITIONS = 15;
	public static final int TASK_UPDATE = 16;
	// ---------------------------------------------------------------------------------
}
