/*
 * Fills a grid of contact avatars with one cell per AddressBookContact, each cell a third of the
 * given width. getView reuses a recycled view when one is passed in, loads the avatar from its
 * URL, and shows at most one of two overlay layouts, chosen by the contact's type.
 */
package com.renrilio.android.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.database.models.AddressBookContact;

import java.util.List;

public class EventDetailsAdapter extends BaseAdapter {
	private int width,height;
	private static class Holder{
		InternetImageView imageViewBack;
        RelativeLayout relativeLayout;
        RelativeLayout relativeLayoutGrinBorder;
	}
	/**
	 * Holder of the cell being bound; it is reassigned on every getView call.
	 */
	private Holder holder;
	private Context ctx;
	private List<AddressBookContact> contacts;
	private LayoutInflater lInflater;
	private int position;

	public EventDetailsAdapter(Context context,List<AddressBookContact> contacts, int width, int height){
		ctx = context;
		this.contacts=contacts;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width=width;
		this.height = height;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		this.position=position;
		AddressBookContact addressBookContact=contacts.get(position);
		// Sizing is done only when a new view is inflated. Each cell is width/3 wide and 1 dp
		// (rounded up) shorter, e.g. width 900 at density 2 gives 300 by 298 px.
		if (view == null){
			view = lInflater.inflate(R.layout.event_list_contact_adpter, parent, false);
			holder = new Holder();
			float dps = 1 ;
			Resources r = ctx.getResources();
			float px =  TypedValue.applyDimension(
			        TypedValue.COMPLEX_UNIT_DIP, 
			        dps, 
			        r.getDisplayMetrics()
			);
			int margint = (int) Math.ceil(px);
			holder.imageViewBack = (InternetImageView) view.findViewById(R.id.imageViewBackContactList);
            holder.relativeLayout=(RelativeLayout)view.findViewById(R.id.includeMatchBackGround);
            holder.relativeLayoutGrinBorder=(RelativeLayout)view.findViewById(R.id.includeMatchRequestBackGround);
            holder.relativeLayoutGrinBorder.setLayoutParams(new RelativeLayout.LayoutParams(width/3,width/3-margint));
            holder.relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width/3,width/3-margint));
			holder.imageViewBack.setLayoutParams(new RelativeLayout.LayoutParams(width/3, width/3-margint));
			view.setTag(holder);
		} else
			holder = (Holder)convertView.getTag();

        // Both overlays are hidden first because a recycled view may still show the previous
        // contact's overlay. Only types 2 and 3 turn one of them back on.
        holder.relativeLayout.setVisibility(View.GONE);
        holder.relativeLayoutGrinBorder.setVisibility(View.GONE);

        // avatar must be non-null; its %@ placeholder is filled with 150x150 before the image is
        // loaded.
        String url=addressBookContact.avatar;
        url=url.replace("%@", "150x150");
		holder.imageViewBack.setImageFromInternet(url);
        if (addressBookContact.type==1){
        }
        if (addressBookContact.type==2){
            holder.relativeLayout.setVisibility(View.GONE);
            holder.relativeLayoutGrinBorder.setVisibility(View.VISIBLE);
        }
        if (addressBookContact.type==3){
            holder.relativeLayoutGrinBorder.setVisibility(View.GONE);
            holder.relativeLayout.setVisibility(View.VISIBLE);
        }
		return view;
	}
}
