/*
 * Binds a list of Notification records to rows of a SwipeListView, showing either a match message
 * with the other user's avatar or a welcome row with a fixed logo, under a day heading. Row views
 * are inflated once and reused through a holder kept in the view's tag. Tapping a match row's text
 * opens ChatActivity unless its chat is marked blocked in NotificationActivity.blockContactsTemp.
 * Tapping the delete area removes the record from the database and then from the list. Both click
 * paths read the static NotificationActivity.clickable flag and set it to false before acting.
 */
package com.renrilio.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.activities.BaseActivity;
import com.renrilio.android.activities.ChatActivity;
import com.renrilio.android.activities.NotificationActivity;
import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.database.models.Notification;
import com.renrilio.android.preferences.PreferencesUtils;
import com.renrilio.android.provider.RenrilioProvider;

import fortysevendeg.swipelistview.SwipeListView;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationAdapter extends ArrayAdapter<Notification> {
    private Context context;
    /**
     * Static, so one list is shared by every adapter instance; each constructor call replaces it
     * with the passed list, which is also the list given to ArrayAdapter.
     */
    public static ArrayList<Notification> data;
    private RenrilioProvider provider;
    SwipeListView list;

    /**
     * The swipe list is kept so that a delete can close the row that is swiped open.
     */
    public NotificationAdapter(ArrayList<Notification> data, Context context, SwipeListView swipeList) {
        super(context, R.layout.notifications_listview_layout, data);
        this.data = data;
        this.context = context;
        this.provider = RenrilioProvider.getInstance(context);
        this.list = swipeList;
    }

    /**
     * Caches the four child views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    public class NotificationViewHolder {
        public final TextView header;
        public final InternetImageView avatar;
        public final TextView text;
        public final LinearLayout delete;

        public NotificationViewHolder(TextView header, InternetImageView avatar, TextView textName, LinearLayout delete) {
            this.header = header;
            this.avatar = avatar;
            this.text = textName;
            this.delete = delete;
        }

    }

    /**
     * Reads the static list directly, so the count follows whichever list was last assigned to it.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Notification getItem(int position) {
        return data.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when a row above is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a freshly inflated row gets a new holder; a recycled convertView already carries
        // one in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notifications_listview_layout, parent, false);
            TextView header = (TextView) convertView.findViewById(R.id.date_notification);
            InternetImageView avatar = (InternetImageView) convertView.findViewById(R.id.avatar);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            LinearLayout delete = (LinearLayout) convertView.findViewById(R.id.notification_delete);

            NotificationViewHolder vh = new NotificationViewHolder(header, avatar, text, delete);
            convertView.setTag(vh);

        }
        final NotificationViewHolder vh = (NotificationViewHolder) convertView.getTag();
        // With an empty list nothing is bound, but the click listeners below are still attached.
        if (data.size() != 0) {
            // swipe selects the match row, whose text is the localized string, a space, the bold
            // user name and "!".
            if (data.get(position).swipe) {
                try {
                    final SpannableStringBuilder name = new SpannableStringBuilder();
                    name.append(context.getResources().getString(R.string.notification_match_text));
                    name.append(" ");
                    name.append(Html.fromHtml("<b>" + data.get(position).userName + "</b>"));
                    name.append("!");
                    vh.text.setText(name);
                    // The stored avatar URL holds a %@ placeholder that is replaced by a size,
                    // e.g. ".../%@.jpg" becomes ".../150x150.jpg".
                    String url = data.get(position).avatar.replace("%@", "150x150");
                    vh.avatar.setImageFromInternet(url);
                    vh.header.setText(formatToYesterdayOrToday(data.get(position).date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    vh.text.setText(Html.fromHtml("<b>" + data.get(position).userName + "</b>"));
                    // The internet image is cleared before the logo is set, and the header uses
                    // the stored registration date instead of the record's date.
                    vh.avatar.setImageFromInternet("");
                    vh.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.startmatched_logo_welcome));
                    vh.header.setText(formatToYesterdayOrToday(PreferencesUtils.getRegisterDate(context)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        vh.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isBlocked ends up as the flag of the last entry whose chat string is contained
                // in this chatId; with no matching entry the chat opens.
                boolean isBlocked = false;
                if (data.get(position).swipe && NotificationActivity.clickable) {
                    for (int i = 0; i < NotificationActivity.blockContactsTemp.size(); i++) {
                        if (data.get(position).chatId.contains(NotificationActivity.blockContactsTemp.get(i).chat)) {
                            isBlocked = NotificationActivity.blockContactsTemp.get(i).isBlocked;
                        }
                    }
                    if (!isBlocked) {
                        // clickable stays false after the launch, because nothing in this adapter
                        // sets it back on this path.
                        NotificationActivity.clickable = false;
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("chat_id", data.get(position).chatId);
                        intent.putExtra("user_avatar", data.get(position).avatar);
                        intent.putExtra("user_name", data.get(position).userName);
                        BaseActivity.START_ACTIVITY = true;
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Toast.makeText(context, R.string.contacts_bloked, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database delete runs at once, while the in-memory removal is posted to the
                // view's queue and so runs after this handler returns.
                if (NotificationActivity.clickable) {
                    NotificationActivity.clickable = false;
                    try {
                        HelperFactory.getHelper().getNotificationDAO().delete(data.get(position));
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                // position is the one captured when this row was bound, and
                                // notifyDataSetChanged rebinds the rows so their captured
                                // positions match the shortened list.
                                data.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                        list.closeOpenedItems();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // clickable is restored right away, also when the delete threw.
                    NotificationActivity.clickable = true;
                }

            }
        });
        return convertView;
    }

    /**
     * Parses a dd-MM-yyyy HH:mm string and labels it against the device's current day: a value on
     * today gives the bold "today" string then HH:mm, one on yesterday gives the bold "yesterday"
     * string then HH:mm, and anything else gives the bold date with ", " then HH:mm.
     */
    public SpannableStringBuilder formatToYesterdayOrToday(String date) throws ParseException {
        Date dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so on the first of a month
        // "yesterday" is the last day of the previous month.
        yesterday.add(Calendar.DATE, -1);
        DateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        SpannableStringBuilder day = new SpannableStringBuilder();
        // Comparing YEAR as well as DAY_OF_YEAR stops the same day number in another year from
        // matching.
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            day.append(Html.fromHtml("<b>" + context.getResources().getString(R.string.notification_today) + "</b>"));
            day.append(timeFormatter.format(dateTime));
        } else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            day.append(Html.fromHtml("<b>" + context.getResources().getString(R.string.notification_yesterday) + "</b>"));
            day.append(timeFormatter.format(dateTime));
        } else {
            day.append(Html.fromHtml("<b>" + dateFormatter.format(dateTime) + ", </b>"));
            day.append(timeFormatter.format(dateTime));
        }
        return day;
    }

    public interface AdapterClickCallbacks {
        public void onListItemSelected(int position, int type, View clickedView);
    }

}
