/*
 * Backs a list of address-book contacts in which each row's front panel can be swiped left to
 * uncover block and remove images. getView inflates a row, binds the name and places the panel
 * open or closed from the contact's isShow flag. It also attaches a touch listener that drags the
 * panel while the finger moves. On release or cancel, animateItem decides from the drag distance
 * and the panel's margins whether the row snaps open or closed. It writes that result back to
 * isShow and reports a short tap to the front listener. The fields time, temp, isShow and startX
 * are shared by all rows and describe only the gesture in progress.
 */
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

import com.renrilio.android.R;
import com.renrilio.android.Utils.CustomClickFrontContactListener;
import com.renrilio.android.Utils.CustomOnClickContactListener;
import com.renrilio.android.Utils.OnCustomClickContactFrontListener;
import com.renrilio.android.Utils.OnCustomClickContactListener;
import com.renrilio.android.database.models.AddressBookContact;

import java.util.ArrayList;
import java.util.List;

public class ContactsFromAddressBookAdapter extends BaseAdapter {
    /**
     * Holds the press timestamp from ACTION_DOWN. On ACTION_UP it is replaced by the press
     * duration in milliseconds, which animateItem compares with 140 to detect a tap.
     */
    private long time;
    public OnCustomClickContactFrontListener onCustomClickFrontEventListener;

    private Context ctx;
    private  List<AddressBookContact> objects;
    private LayoutInflater lInflater;
    private OnCustomClickContactListener callback;
    /**
     * Position of the row most recently built by getView; onClickImageScroll reads it when it
     * creates the image listeners.
     */
    private int position;
    /**
     * Open width of the panel in dp, set to 142 on every getView call before it is converted to
     * pixels.
     */
    public int typeForOffset;

    /**
     * Horizontal drag in pixels since ACTION_DOWN, negative for a left swipe; animateItem reads
     * the value left by the last move.
     */
    private int temp;
    private int startX = -1;

    /**
     * Whether the touched row was open when the press began, so that moves are judged against the
     * starting state.
     */
    private boolean isShow;
    /**
     * Snap threshold of 30 dp in pixels, e.g. 60 px at density 2.
     */
    private int offset;

    public ContactsFromAddressBookAdapter(Context context, ArrayList<AddressBookContact> products,
                                   OnCustomClickContactListener callback,OnCustomClickContactFrontListener onCustomClickFrontEventListener) {
        ctx = context;
        objects = products;
        this.callback = callback;
        this.onCustomClickFrontEventListener=onCustomClickFrontEventListener;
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

    private void setHolder(View row){
        Holder holder = new Holder();
        holder.textView = (TextView) row.findViewById(R.id.textViewContactsNameBook);
        holder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        holder.front = (RelativeLayout) row.findViewById(R.id.front);
        holder.imageViewBlock= (ImageView) row.findViewById(R.id.contacts_block_now_book);
        holder.imageViewRemove = (ImageView) row.findViewById(R.id.contacts_remove_now_book);
        row.setTag(holder);
    }
    
    /**
     * A new row is inflated on every call, so the open or closed placement is rebuilt each time
     * from the model's isShow flag. position must be stored before onClickImageScroll runs,
     * because that method reads the field.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.position=position;
        View view = lInflater.inflate(R.layout.contact_from_book_adapter, parent, false);
        setHolder(view);
        Holder holder = (Holder)view.getTag();
        AddressBookContact contact = getAddressBookContact(position);
        onClickImageScroll(holder);
        typeForOffset=142;

        // Replaces the italic typeface applied in setHolder.
        holder.textView.setTypeface(Typeface.createFromAsset(ctx.getAssets(),"Roboto-Regular.ttf"));
        holder.textView.setTextColor(ctx.getResources().getColor(R.color.intro_gray));
        holder.textView.setText(contact.name.toString());

        // The open offset in pixels, e.g. 284 px at density 2. An open panel gets equal and
        // opposite margins, so it shifts left without changing width.
        final int maxMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, typeForOffset, ctx.getResources().getDisplayMetrics());
        boolean isExpand = objects.get(position).isShow;
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams)holder.front.getLayoutParams();
        if (isExpand) {
            parentParams.leftMargin = -maxMargin;
            parentParams.rightMargin = maxMargin;
            holder.front.setLayoutParams(parentParams);
        } else {
            parentParams.leftMargin = 0;
            parentParams.rightMargin = 0;
            holder.front.setLayoutParams(parentParams);
        }
       holder.front.setOnTouchListener(new View.OnTouchListener() {

           @Override
           public boolean onTouch(View v, MotionEvent event) {
               // Returns true for every event so the panel keeps receiving the move and up events
               // of its own gesture.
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
                       // A closed row follows left drags of up to maxMargin, and an open row
                       // follows right drags shorter than maxMargin; any other move leaves the
                       // panel where it is.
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
                       animateItem(holder.front, maxMargin, position, time);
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

    /**
     * Checks four cases in order. If the panel is within offset of closed and the left drag is
     * under offset, it closes. If the panel is within offset of open and the drag was not offset
     * or more to the right, it stays open; both of these cases report a tap under 140 ms. A left
     * drag longer than a quarter of maxMargin opens it, and anything else closes it. Example at
     * density 1: a closed row dragged to -40 fails the first case, its right margin 40 fails the
     * second, and 160 > 142 opens it.
     */
    private void animateItem(final RelativeLayout layout, final int maxMargin, final int position, long time) {
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TranslateAnimation translateAnimation;
        if (-temp < offset && -parentParams.leftMargin - offset < 0) {
            objects.get(position).isShow = false;
            // Slides from the current spot back to zero margin, e.g. leftMargin -20 gives a 20 px
            // move right.
            translateAnimation = new TranslateAnimation(0, -parentParams.leftMargin, 0, 0);
            params.leftMargin = 0;
            params.rightMargin = 0;
            // a short touch counts as a click on the row
            if (time!=0&&time<140)
                new CustomClickFrontContactListener(position).onclickFront(onCustomClickFrontEventListener);
        } else if (temp < offset && parentParams.rightMargin > maxMargin - offset) {
            objects.get(position).isShow = true;
            translateAnimation = new TranslateAnimation(0, -(maxMargin - parentParams.rightMargin), 0, 0);
            params.leftMargin = -maxMargin;
            params.rightMargin = maxMargin;
            if (time!=0&&time<140)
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
                // The target margins are committed only after the 100 ms slide ends, so the panel
                // first moves visually and then lays out at its final place.
                layout.clearAnimation();
                layout.setLayoutParams(params);
            }
        });
        layout.startAnimation(translateAnimation);
    }


    AddressBookContact getAddressBookContact(int position) {
        return ((AddressBookContact) getItem(position));
    }

    /**
     * Reads the position field rather than taking a parameter, so each listener gets the row
     * stored by the latest getView together with that row's front panel.
     */
    public void onClickImageScroll(Holder holder) {
        holder.imageViewRemove.setOnClickListener(new CustomOnClickContactListener(callback, this.position,2,holder.front));
        holder.imageViewBlock.setOnClickListener(new CustomOnClickContactListener(callback, this.position,1,holder.front));
    }

    private class Holder {
        TextView textView;
        ImageView imageViewRemove;
        ImageView imageViewBlock;
        RelativeLayout front;

    }
}
