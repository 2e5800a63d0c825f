/*
 * Binds a list of Campaign objects to reusable row views. Each row shows either an active layout
 * with status and stop buttons, or a passive layout with start and delete buttons. Stop, start and
 * delete open ConfirmDialog for a result, passing the campaign id, a title and a message, and the
 * host activity gets the answer under the matching request code. Status calls the host's
 * runCampStatusTask directly. The host sets hasActiveCamp to disable start buttons, and add or
 * setAnimateItem arm a one-time fade-in for the next row drawn.
 */
package com.ixvoza.kolayreklam.adapter;

import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_DELETE;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_START;
import static com.ixvoza.kolayreklam.common.Constant.ACT_REQ_CODE_CAMPAIGN_STOP;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_CAMPAIGN_ID;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_MESSAGE;
import static com.ixvoza.kolayreklam.common.Constant.INTENT_KEY_DIALOG_TITLE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.StringUtil;
import com.ixvoza.kolayreklam.model.Campaign;
import com.ixvoza.kolayreklam.view.CampaignsAct;
import com.ixvoza.kolayreklam.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class CampaignsListAdapter extends ArrayAdapter<Campaign>
{
	// members
	private Context mContext = null;
	/**
	 * Used to start dialogs for a result and, for the status button, cast to CampaignsAct, so the
	 * adapter must be built with that activity.
	 */
	private Activity mActivity = null;
	private LayoutInflater mLayoutInflater = null;
	private int mResourceId = 0;
	/**
	 * While true, start buttons on passive rows are drawn deactivated and disabled.
	 */
	private boolean hasActiveCamp = false;
	/**
	 * One-shot flag: the next getView call that sees it clears it and fades its row in, so each
	 * arming animates at most one row.
	 */
	private boolean animateItem = false;
	
	// constructor
	public CampaignsListAdapter(Activity activity, Context context, int resource, List<Campaign> objects)
	{
		super(context, resource, objects);
		
		this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mResourceId = resource;
		this.mContext = context;
		this.mActivity = activity;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder;
		
		// A null convertView means no recycled row is available, so the row is inflated and its
		// child views are looked up once and cached in a ViewHolder stored as the view's tag;
		// recycled rows reuse that holder.
		if (convertView == null)
		{
			v = mLayoutInflater.inflate(mResourceId, parent, false);
			
			holder = new ViewHolder();
			
			holder.mainLayout = (LinearLayout)v.findViewById(R.id.lay_main);
			holder.activeCampLayout = (LinearLayout)v.findViewById(R.id.lay_camp_active);
			holder.passiveCampLayout = (LinearLayout)v.findViewById(R.id.lay_camp_passive);
			holder.name = (TextView)v.findViewById(R.id.name);
			holder.date = (TextView)v.findViewById(R.id.date);
			holder.start = (Button)v.findViewById(R.id.camp_start);
			holder.stop = (Button)v.findViewById(R.id.camp_stop);
			holder.status = (Button)v.findViewById(R.id.camp_status);
			holder.delete = (Button)v.findViewById(R.id.camp_del);
			
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)v.getTag();
		}
		
		// alternate the background of the list rows
		if (position%2 == 0)
		{
			// Even positions (0, 2, ...) get bg_2 and odd positions bg_1.
			holder.mainLayout.setBackgroundResource(R.drawable.selector_list_bg_2);
		}
		else
		{
			holder.mainLayout.setBackgroundResource(R.drawable.selector_list_bg_1);
		}
		
		final Campaign c = getItem(position);
		
		// Both layouts are set every time because a recycled row may last have shown the other
		// state.
		if (c.isActive())
		{
			holder.activeCampLayout.setVisibility(View.VISIBLE);
			holder.passiveCampLayout.setVisibility(View.GONE);
			
			// The listener reads getItem(position) when clicked instead of using c, so it acts on
			// whatever item sits at that position at click time.
			holder.status.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((CampaignsAct)mActivity).runCampStatusTask(getItem(position));
				}
			});
			
			holder.stop.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ConfirmDialog.class);
					intent.putExtra(INTENT_KEY_CAMPAIGN_ID, getItem(position).getId());
					intent.putExtra(INTENT_KEY_DIALOG_TITLE, mContext.getResources().getString(R.string.dialog_title_warning));
					intent.putExtra(INTENT_KEY_DIALOG_MESSAGE,
							mContext.getResources().getString(R.string.dialog_camp_stop_message));
					
					// The dialog's result comes back to the activity's onActivityResult with this
					// request code, which marks it as a stop confirmation for the id put in the
					// intent.
					mActivity.startActivityForResult(intent, ACT_REQ_CODE_CAMPAIGN_STOP);
					// Passing 0 for both animations shows the dialog activity with no transition.
					mActivity.overridePendingTransition(0, 0);
				}
			});
		}
		else
		{
			holder.activeCampLayout.setVisibility(View.GONE);
			holder.passiveCampLayout.setVisibility(View.VISIBLE);
			
			if (hasActiveCamp)
			{
				holder.start.setBackgroundResource(R.drawable.button_purple_s_deactive);
				// A disabled button ignores clicks, so this branch sets no listener.
				holder.start.setEnabled(false);
			}
			else
			{
				holder.start.setBackgroundResource(R.drawable.selector_btn_purple_s);
				holder.start.setEnabled(true);
				
				holder.start.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(mContext, ConfirmDialog.class);
						
						intent.putExtra(INTENT_KEY_CAMPAIGN_ID, getItem(position).getId());
						intent.putExtra(INTENT_KEY_DIALOG_TITLE, mContext.getResources().getString(R.string.dialog_title_warning));
						intent.putExtra(INTENT_KEY_DIALOG_MESSAGE,
								mContext.getResources().getString(R.string.dialog_camp_start_message));
						
						// This request code marks the returning result as a start confirmation for
						// the campaign whose id is in the intent.
						mActivity.startActivityForResult(intent, ACT_REQ_CODE_CAMPAIGN_START);
						mActivity.overridePendingTransition(0, 0);
					}
				});
			}
			
			holder.delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ConfirmDialog.class);
					intent.putExtra(INTENT_KEY_CAMPAIGN_ID, getItem(position).getId());
					intent.putExtra(INTENT_KEY_DIALOG_TITLE, mContext.getResources().getString(R.string.dialog_title_warning));
					intent.putExtra(INTENT_KEY_DIALOG_MESSAGE,
							mContext.getResources().getString(R.string.dialog_camp_delete_message));
					
					// This request code marks the returning result as a delete confirmation for
					// the campaign whose id is in the intent.
					mActivity.startActivityForResult(intent, ACT_REQ_CODE_CAMPAIGN_DELETE);
					mActivity.overridePendingTransition(0, 0);
				}
			});
		}
		
		holder.name.setText(getItem(position).getName());
		// getDuration shows 23 hours as hours, and from 24 upward divides by 24, so 50 hours shows
		// as 2 days.
		holder.date.setText(StringUtil.getDuration(getContext(), getItem(position).getDurationHours()));
		
		if (animateItem)
		{
			// Cleared before animating, so the following rows drawn in the same pass appear
			// without a fade.
			animateItem = false;

			AlphaAnimation alphaInfo = new AlphaAnimation(0.0f, 1.0f);
	        // Fades the row from fully transparent to opaque over 2000 ms.
	        alphaInfo.setDuration(2000);
	        v.startAnimation(alphaInfo);
		}
		
		return v;
	}
	
	@Override
	public void add(Campaign object)
	{
		super.add(object);
		
		// Arms the fade for the next row drawn after this add.
		animateItem = true;
	}
	
	// refresh data in the list
	public void refreshList(ArrayList<Campaign> result)
	{
		// Clearing first makes the adapter hold exactly the given campaigns, in their given order,
		// instead of appending to the old ones.
		this.clear();
		this.addAll(result);
	}
	
	// setter
	public void setHasActiveCamp(boolean hasActiveCamp)
	{
		// Takes effect only in rows bound after this call, since getView reads the flag while
		// binding.
		this.hasActiveCamp = hasActiveCamp;
	}
	
	// setter
	public void setAnimateItem(boolean animateItem)
	{
		this.animateItem = animateItem;
	}
	
	// holds the views of a list row
	private static class ViewHolder
	{
		private Button start;
		private Button stop;
		private Button status;
		private Button delete;
		private TextView date;
		private TextView name;
		private LinearLayout mainLayout;
		private LinearLayout activeCampLayout;
		private LinearLayout passiveCampLayout;
	}
}
