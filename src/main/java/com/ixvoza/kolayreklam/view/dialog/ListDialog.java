/*
 * Fills a ListView with the string array from the intent under a title and hands the tapped entry
 * back to the caller. onCreate checks that both extras exist, builds an ArrayAdapter over the
 * array with item_dialog rows, and sets an item listener that stores the result and then closes.
 * Back goes through the same closeActivity without a result, so the caller sees the canceled code.
 */
package com.ixvoza.kolayreklam.view.dialog;

import static com.ixvoza.kolayreklam.common.Constant.ACT_RES_CODE_SELECTED_ITEM;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_LIST_ITEMS;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_SELECTED_ITEM;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_SELECTED_ITEM_POSITION;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;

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
 * Lets the user pick one string. The choice returns as ACT_RES_CODE_SELECTED_ITEM with the item
 * text and its index.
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
		
		String title = getIntent().getExtras().getString(INTENT_KEY_DIALOG_TITLE);
		// A zero-length array is not null, so it opens a dialog with an empty list that can only
		// be left with back.
		final String[] listItems = getIntent().getStringArrayExtra(INTENT_KEY_DIALOG_LIST_ITEMS);
		
		//If data doesn't exist
		if(title == null || listItems == null) closeActivity();
		else {				
			((TextView)findViewById(R.id.title)).setText(title); //Title
			
			// The adapter keeps listItems in order, so row position pos maps to listItems[pos].
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_dialog, listItems); //Adapter
			ListView listview = (ListView)findViewById(R.id.listview);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentAdapter, View view, int pos, long id) {
					
					Intent returnIntent = new Intent();						
					// For items {"Red","Green","Blue"}, tapping the second row returns "Green"
					// with position 1.
					returnIntent.putExtra(INTENT_KEY_DIALOG_SELECTED_ITEM, adapter.getItem(pos));
					returnIntent.putExtra(INTENT_KEY_DIALOG_SELECTED_ITEM_POSITION, pos);
					// This is set before closeActivity because the result is collected when the
					// activity finishes.
					setResult(ACT_RES_CODE_SELECTED_ITEM, returnIntent);
					
					closeActivity();
				}
			});
		}	
	}	
	
	
	//Back key event
	@Override
	public void onBackPressed() {
		closeActivity();
	}
			
	//Close activity
	private void closeActivity() {
		finish();
		overridePendingTransition(0, 0); //Reset activity animation
	}
}
