/*
 * Receives a finished Task's id and result Message on the UI thread.
 */
package com.ixvoza.kolayreklam.common;

import android.os.Message;

public interface TaskListener {

	public void onTaskFinished(int taskID, Message message);
}
