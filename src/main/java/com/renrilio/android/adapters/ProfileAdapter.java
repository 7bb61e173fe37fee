/*
 * Binds ProfileListItem entries to profile rows that show a contact value with an icon chosen by
 * its type (phone, email, or licence with an italic hint), plus add, edit and delete controls.
 * Rows are inflated once with the Roboto-Regular asset font and reused through a ViewHolder kept
 * in the view's tag. Each control forwards its click to the owning ProfileFragment's
 * onListItemSelected with the row position, the item's type and the clicked view, and the fragment
 * decides what to do.
 */
package com.renrilio.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilio.android.R;
import com.renrilio.android.database.models.ProfileListItem;
import com.renrilio.android.database.models.User;
import com.renrilio.android.fragments.ProfileFragment;

import java.util.ArrayList;

public class ProfileAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static and replaced by each constructor call, so one list is shared by all instances.
     */
    public static ArrayList<ProfileListItem> data;
    private ProfileFragment fragment;
    private Typeface tf;
    private ImageView deleteContact;

    public ProfileAdapter(ArrayList<ProfileListItem> data, Context context,
                          ProfileFragment fragment) {
        this.data = data;
        this.context = context;
        this.fragment = fragment;
    }

    public class ViewHolder {
        public final TextView text;
        public final ImageView addIcon;
        public final ImageView editIcon;
        public final ImageView deleteContact;

        public ViewHolder(TextView textName, ImageView add, ImageView edit, ImageView delete) {
            this.text = textName;
            this.addIcon = add;
            this.editIcon = edit;
            this.deleteContact = delete;
        }

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_profile_layout, parent, false);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            try {
                // The typeface is loaded from assets on every inflation; if loading fails it is
                // logged and the row keeps the default font.
                tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
                text.setTypeface(tf);
            } catch (Exception e){
                e.printStackTrace();
            }
            ImageView addIcon = (ImageView) convertView.findViewById(R.id.add_button);
            ImageView editIcon = (ImageView) convertView.findViewById(R.id.edit_button);
            // Also stored in the deleteContact field, which therefore holds the view of the most
            // recently inflated row.
            deleteContact = (ImageView) convertView.findViewById(R.id.profile_delete);

            final ViewHolder vh = new ViewHolder(text, addIcon, editIcon, deleteContact);
            convertView.setTag(vh);
        }

        final ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.text.setText(data.get(position).getUserInfo().info);
        // A type outside the three cases leaves a recycled row's drawable as it was; the hint is
        // set only for AUTO_TYPE and is never cleared here.
        switch (data.get(position).getUserInfo().type) {
            case User.PHONE_TYPE:
                vh.text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.profile_phone), null, null, null);
                break;
            case User.EMAIL_TYPE:
                vh.text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.profile_mail), null, null, null);
                break;
            case User.AUTO_TYPE:
                vh.text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.profile_license), null, null, null);
                vh.text.setHint(Html.fromHtml("<i>"+context.getResources().getString(R.string.profile_licenseHint)+"</i>"));
                break;
            default:
                break;
        }
        // getShowEdit picks edit mode: the "back" layout is shown in the delete-contact colour,
        // otherwise it is hidden.
        if (data.get(position).getShowEdit()) {
            vh.deleteContact.setVisibility(View.VISIBLE);
            ((LinearLayout) convertView.findViewById(R.id.back)).setBackgroundColor(context.getResources().getColor(R.color.profile_delete_contact));
            ((LinearLayout) convertView.findViewById(R.id.back)).setVisibility(View.VISIBLE);
        } else {
            vh.deleteContact.setVisibility(View.VISIBLE);
            ((LinearLayout) convertView.findViewById(R.id.back)).setVisibility(View.GONE);
        }
        vh.addIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.profile_addbutton));
        if (data.get(position).getShowEdit()) {
            vh.editIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.profile_greypencil));
            vh.editIcon.setVisibility(View.VISIBLE);
        } else {
            vh.editIcon.setVisibility(View.GONE);
        }
        // The edit label copies the pencil's visibility, so the two appear and disappear together.
        convertView.findViewById(R.id.edit_label).setVisibility(vh.editIcon.getVisibility());

        // Listeners are attached again on every bind so the captured position matches the row now
        // shown; the fragment tells the three actions apart by the view passed.
        vh.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onListItemSelected(position, data.get(position).getUserInfo().type, vh.editIcon);
            }
        });
        vh.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onListItemSelected(position, data.get(position).getUserInfo().type, vh.addIcon);
            }
        });
        vh.deleteContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onListItemSelected(position, data.get(position).getUserInfo().type, vh.deleteContact);
            }
        });
        return convertView;
    }

    public interface AdapterClickCallbacks {
        public void onListItemSelected(int position, int type, View clickedView);
    }

}
