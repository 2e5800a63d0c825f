package com.ixvoza.kolayreklam.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.SystemUtil;

/**
 * Lets the user pick one string. The choice returns as result 5336 with the item text and its
 * index.
 */
public class ListDialog extends Activity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isTablet = SystemUtil.isTablet(this);	
		
		if(!isTablet)	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set this activity portrait mode
		
		setContentView(R.layout.dialog_list);
		
		if(getIntent() == null && getIntent().getExtras() == null) closeActivity(); //If extras data doesn't exist
				
		//We want to set activity content layout width for tablets
		if(isTablet) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);				
				
			LinearLayout content = (LinearLayout) findViewById(R.id.lay_content);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
				
			params.width = displaymetrics.widthPixels / 2;
			content.setLayoutParams(params);
		}
		
		String title = getIntent().getExtras().getString("dialog_title");
		// Each entry of the "dialog_list_items" string array becomes one row laid out with
		// R.layout.item_dialog.
		final String[] listItems = getIntent().getStringArrayExtra("dialog_list_items");
		
		//If data doesn't exist
		if(title == null || listItems == null) closeActivity();
		else {				
			((TextView)findViewById(R.id.title)).setText(title); //Title
			
			// Final so the click listener can look up the tapped item by position.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_dialog, listItems); //Adapter
			ListView listview = (ListView)findViewById(R.id.listview);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentAdapter, View view, int pos, long id) {
					
					Intent returnIntent = new Intent();						
					returnIntent.putExtra("dialog_selected_item", adapter.getItem(pos));
					// Position is the zero-based index into listItems, e.g. tapping the third row
					// returns 2.
					returnIntent.putExtra("dialog_selected_item_position", pos);
					// The result is set before closing; otherwise the caller would see a canceled
					// result.
					setResult(5336, returnIntent);
					
					closeActivity();
				}
			});
		}	
	}	
	
	
	//Back key event
	@Override
	public void onBackPressed() {
		// Back closes without setResult, so the caller sees a canceled result and no selection.
		closeActivity();
	}
			
	//Close activity
	private void closeActivity() {
		finish();
		overridePendingTransition(0, 0); //Reset activity animation
	}
}
