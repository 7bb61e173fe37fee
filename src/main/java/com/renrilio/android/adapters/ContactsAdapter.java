package com.renrilio.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.Utils.CustomClickFrontContactListener;
import com.renrilio.android.Utils.CustomOnClickContactListener;
import com.renrilio.android.Utils.OnCustomClickContactFrontListener;
import com.renrilio.android.Utils.OnCustomClickContactListener;
import com.renrilio.android.database.models.AddressBookContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the matches list: pending match requests (type 1) and matched contacts (type 2 and 3).
 */
public class ContactsAdapter extends BaseAdapter {
    private long time;
    public OnCustomClickContactFrontListener onCustomClickFrontEventListener;

    private Context ctx;
    private List<AddressBookContact> objects;
    private LayoutInflater lInflater;
    private OnCustomClickContactListener callback;

    private int temp;
    private int startX = -1;

    private boolean isShow;
    private int offset;

    public ContactsAdapter(Context context, ArrayList<AddressBookContact> products,
                           OnCustomClickContactListener callback, OnCustomClickContactFrontListener onCustomClickFrontEventListener) {
        ctx = context;
        objects = products;
        this.callback = callback;
        this.onCustomClickFrontEventListener = onCustomClickFrontEventListener;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = lInflater.inflate(R.layout.contacts_adapter, parent, false);
        final Holder holder = new Holder();
        holder.textViewName = (TextView) view.findViewById(R.id.textViewContactsNameBook);
        holder.textViewLastMessage = (TextView) view.findViewById(R.id.textViewContactsLastMessage);
        holder.textViewUnreadCount = (TextView) view.findViewById(R.id.textViewContactsUnreadCount);
        holder.imageViewFoto = (InternetImageView) view.findViewById(R.id.imageViewContactsFoto);
        holder.front = (RelativeLayout) view.findViewById(R.id.front);
        holder.imageViewBlock = (ImageView) view.findViewById(R.id.contacts_block_now_book);
        holder.imageViewRemove = (ImageView) view.findViewById(R.id.contacts_remove_now_book);
        AddressBookContact contact = getAddressBookContact(position);
        holder.imageViewBlock.setOnClickListener(new CustomOnClickContactListener(callback, position, 1, holder.front));
        holder.imageViewRemove.setOnClickListener(new CustomOnClickContactListener(callback, position, 2, holder.front));

        holder.textViewName.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "Roboto-Regular.ttf"));
        holder.textViewName.setText(contact.name);
        if (contact.type == 1) {
            // a match request still waiting for the other side
            holder.imageViewFoto.setImageResource(R.drawable.contacts_no_foto);
            holder.textViewLastMessage.setText(R.string.contacts_request_pending);
            holder.textViewUnreadCount.setVisibility(View.GONE);
        } else {
            if (contact.avatar != null) {
                holder.imageViewFoto.setImageFromInternet(contact.avatar.replace("%@", "150x150"));
            } else {
                holder.imageViewFoto.setImageResource(R.drawable.contacts_no_foto);
            }
            holder.textViewLastMessage.setText(contact.lastMessage);
            if (contact.totalUnreadMessageCount > 0) {
                holder.textViewUnreadCount.setText(String.valueOf(contact.totalUnreadMessageCount));
                holder.textViewUnreadCount.setVisibility(View.VISIBLE);
            } else {
                holder.textViewUnreadCount.setVisibility(View.GONE);
            }
        }

        final int maxMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 142, ctx.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) holder.front.getLayoutParams();
        if (contact.isShow) {
            parentParams.leftMargin = -maxMargin;
            parentParams.rightMargin = maxMargin;
        } else {
            parentParams.leftMargin = 0;
            parentParams.rightMargin = 0;
        }
        holder.front.setLayoutParams(parentParams);
        holder.front.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        time = System.currentTimeMillis();
                        temp = 0;
                        isShow = objects.get(position).isShow;
                        startX = (int) event.getRawX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        temp = (int) event.getRawX() - startX;
                        if (temp < 0 && temp >= -maxMargin && !isShow) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.leftMargin = temp;
                            params.rightMargin = -temp;
                            holder.front.setLayoutParams(params);
                        } else if (temp > 0 && temp < maxMargin && isShow) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.leftMargin = -maxMargin + temp;
                            params.rightMargin = maxMargin - temp;
                            holder.front.setLayoutParams(params);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        animateItem(holder.front, maxMargin, position, 0);
                        startX = -1;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        time = System.currentTimeMillis() - time;
                        animateItem(holder.front, maxMargin, position, time);
                        startX = -1;
                        break;
                    }
                }
                return true;
            }
        });
        return view;
    }

    private void animateItem(final RelativeLayout layout, final int maxMargin, final int position, long time) {
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TranslateAnimation translateAnimation;
        if (-temp < offset && -parentParams.leftMargin - offset < 0) {
            objects.get(position).isShow = false;
            translateAnimation = new TranslateAnimation(0, -parentParams.leftMargin, 0, 0);
            params.leftMargin = 0;
            params.rightMargin = 0;
            // a short touch counts as a click on the row
            if (time != 0 && time < 140)
                new CustomClickFrontContactListener(position).onclickFront(onCustomClickFrontEventListener);
        } else if (temp < offset && parentParams.rightMargin > maxMargin - offset) {
            objects.get(position).isShow = true;
            translateAnimation = new TranslateAnimation(0, -(maxMargin - parentParams.rightMargin), 0, 0);
            params.leftMargin = -maxMargin;
            params.rightMargin = maxMargin;
            if (time != 0 && time < 140)
                new CustomClickFrontContactListener(position).onclickFront(onCustomClickFrontEventListener);
        } else if (-temp * 4 > maxMargin) {
            objects.get(position).isShow = true;
            translateAnimation = new TranslateAnimation(0, -(maxMargin - parentParams.rightMargin), 0, 0);
            params.leftMargin = -maxMargin;
            params.rightMargin = maxMargin;
        } else {
            objects.get(position).isShow = false;
            translateAnimation = new TranslateAnimation(0, -parentParams.leftMargin, 0, 0);
            params.leftMargin = 0;
            params.rightMargin = 0;
        }
        translateAnimation.setDuration(100);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                layout.clearAnimation();
                layout.setLayoutParams(params);
            }
        });
        layout.startAnimation(translateAnimation);
    }

    AddressBookContact getAddressBookContact(int position) {
        return ((AddressBookContact) getItem(position));
    }

    private class Holder {
        TextView textViewName;
        TextView textViewLastMessage;
        TextView textViewUnreadCount;
        InternetImageView imageViewFoto;
        ImageView imageViewBlock;
        ImageView imageViewRemove;
        RelativeLayout front;
    }
}
