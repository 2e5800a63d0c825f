/*
 * Confirmation screen shown after a report is sent; its single button returns
 * ACT_RES_CODE_SHOW_CAMP to the screen that opened it.
 */
package com.ixvoza.kolayreklam.view;

import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SHOW_CAMP;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ixvoza.kolayreklam.R;

/**
 * Leaving with the back key sets no result code, so ReportAct's handler, which acts only on
 * ACT_RES_CODE_SHOW_CAMP, does nothing.
 */
public class ReportStatusAct extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_report_status);

		Button createCamp = (Button) findViewById(R.id.create_camp);
		createCamp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACT_RES_CODE_SHOW_CAMP is the code ReportAct forwards to its own caller when
				// it arrives under ACT_REQ_CODE_REPORT_STATUS.
				setResult(ACT_RES_CODE_SHOW_CAMP);
				finish();
				// Zero enter and exit animations make the close instant.
				overridePendingTransition(0, 0);
			}
		});
	}
}
