package com.ixvoza.kolayreklam.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ixvoza.kolayreklam.R;

public class ReportStatusAct extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_report_status);

		Button createCamp = (Button) findViewById(R.id.create_camp);
		createCamp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 5337 is the code ReportAct forwards to its own caller when it arrives
				// under request code 5240.
				setResult(5337);
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
}
