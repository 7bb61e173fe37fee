/*
 * Backs a list of location and flight events in which each row's front panel can be swiped left by
 * up to 71 dp to uncover a remove image. getView inflates a row, fills its texts according to the
 * event kind and places the panel from the event's isShow flag. It also attaches a touch listener
 * that tracks the drag. On release or cancel, animateItem snaps the panel open or closed and
 * stores the result in isShow. On a release under 140 ms it also reports a tap to the front
 * callback. The gesture fields are shared across rows, so they describe only the touch in
 * progress.
 */
package com.renrilio.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilio.android.R;
import com.renrilio.android.Utils.CustomClickEventListener;
import com.renrilio.android.Utils.CustomClickFrontEventListner;
import com.renrilio.android.Utils.OnCustomClickEventListener;
import com.renrilio.android.Utils.OnCustomClickFrontEventListener;
import com.renrilio.android.database.models.AbstractEvent;
import com.renrilio.android.database.models.FlightEvent;
import com.renrilio.android.database.models.LocationEvent;

import java.util.List;

public class EventsAdapter extends ArrayAdapter<AbstractEvent> {

    private OnCustomClickEventListener callback;
    private OnCustomClickFrontEventListener callbackFront;

    private Context ctx;
    private List<AbstractEvent> objects;
    private LayoutInflater lInflater;

    /**
     * Whether the touched row was open when the press began; moves are judged against this
     * snapshot.
     */
    private boolean isShow;
    private int type;
    private int position;
    /**
     * Snap threshold of 30 dp in pixels, e.g. 60 px at density 2.
     */
    private int offset;
    /**
     * Press timestamp from ACTION_DOWN, replaced on ACTION_UP by the press duration in
     * milliseconds.
     */
    private long time;

    private int startX = -1;
    /**
     * Horizontal drag in pixels since ACTION_DOWN, negative for a left swipe; animateItem reads
     * the value left by the last move.
     */
    private int temp;

    public EventsAdapter(Context context, List<AbstractEvent> products,
                         OnCustomClickEventListener callback, OnCustomClickFrontEventListener callbackFront) {
        super(context, R.layout.events_adapter, products);
        ctx = context;
        objects = products;
        this.callback = callback;
        this.callbackFront=callbackFront;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public AbstractEvent getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.position=position;
        // A new row is inflated on every call and convertView is not used, so each row's look
        // comes only from its event object.
        View view = lInflater.inflate(R.layout.events_adapter, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.textViewNameLocation = (TextView) view.findViewById(R.id.textViewEventsListNameLocation);
        holder.imageViewType = (ImageView) view.findViewById(R.id.imageViewEventsAdapter);
        holder.textViewName = (TextView) view.findViewById(R.id.textViewEventsListName);
        holder.textViewSubText = (TextView) view.findViewById(R.id.textViewEventsListLastName);
        holder.textViewDate = (TextView) view.findViewById(R.id.textViewEventsListLastDate);
        holder.textViewSeat = (TextView) view.findViewById(R.id.textViewEventsListSeat);
        holder.textViewEventsListLastNameFlight = (TextView) view.findViewById(R.id.textViewEventsListLastNameFlight);
        holder.imageViewRemoveEvent = (ImageView) view.findViewById(R.id.remove_event);
        holder.front=(LinearLayout) view.findViewById(R.id.front);

        // The listener captures this row's position for the remove callback.
        holder.imageViewRemoveEvent.setOnClickListener(new CustomClickEventListener(callback, position));

        // Location rows need both type 1 and a LocationEvent instance. The title goes in the
        // location-name view and the address in the subtext, and the flight and seat views are
        // hidden. An event matching neither branch keeps the layout's default texts and
        // visibility.
        if (getEvent(position).type==1&&getEvent(position) instanceof LocationEvent){
            holder.imageViewType.setImageResource(R.drawable.list_add_event_location);
            holder.textViewEventsListLastNameFlight.setVisibility(View.GONE);
            holder.textViewName.setVisibility(View.GONE);

            holder.textViewNameLocation.setVisibility(View.VISIBLE);
            holder.textViewSubText.setVisibility(View.VISIBLE);

            holder.textViewNameLocation.setText(getEvent(position).title.toString());
            holder.textViewSubText.setText(((LocationEvent)getEvent(position)).address.toString());
            holder.textViewDate.setText(((LocationEvent)getEvent(position)).date.toString());
            holder.textViewSeat.setVisibility(View.GONE);
        }
        if (getEvent(position).type==2&&getEvent(position) instanceof FlightEvent) {
            holder.imageViewType.setImageResource(R.drawable.list_add_event_flight);
            holder.textViewEventsListLastNameFlight.setVisibility(View.VISIBLE);
            holder.textViewName.setText(getEvent(position).title.toString());
            holder.textViewSubText.setVisibility(View.GONE);
            holder.textViewName.setVisibility(View.VISIBLE);

            holder.textViewNameLocation.setVisibility(View.GONE);
            // This text is overwritten below by the flight number, so the flight line ends up
            // showing the flight number while textViewName shows the title.
            holder.textViewEventsListLastNameFlight.setText(getEvent(position).title.toString());
            holder.textViewSeat.setVisibility(View.VISIBLE);
            holder.textViewSeat.setText(((FlightEvent)getEvent(position)).seat_number.toString());
            holder.textViewEventsListLastNameFlight.setText(((FlightEvent)getEvent(position)).flight_number.toString());
            holder.textViewDate.setText(getEvent(position).date.toString());
        }

        // The open offset in pixels, e.g. 142 px at density 2. An open row sits at left margin
        // -maxMargin and right margin +maxMargin, so its width is unchanged.
        final int maxMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, ctx.getResources().getDisplayMetrics());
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
                        // A closed row follows left drags no further than maxMargin, and an open
                        // row follows right drags shorter than maxMargin; any other move leaves
                        // the panel unchanged.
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
                        // Passing 0 as the time means a cancelled gesture never counts as a tap.
                        animateItem(holder.front, maxMargin, position, 0);
                        startX = -1;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Turns the press timestamp into the gesture duration in milliseconds.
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

    AbstractEvent getEvent(int position) {
        return getItem(position);
    }

    static class ViewHolder {
        ImageView imageViewType;
        ImageView imageViewRemoveEvent;

        TextView textViewName;
        TextView textViewNameLocation;

        TextView textViewSubText;
        TextView textViewDate;
        TextView textViewEventsListLastNameFlight;

        TextView textViewSeat;

        LinearLayout front;
    }

    /**
     * Checks four cases in order: near closed with a short left drag closes; near open without a
     * long right drag stays open; a long left drag opens; anything else closes. Only the first two
     * cases report a tap. Example at density 1 (offset 30, maxMargin 71): a closed row dragged to
     * -20 and released after 100 ms closes, sets isShow false and fires the tap. Dragged to -50
     * instead, the first case fails, but right margin 50 > 41, so it opens.
     */
    private void animateItem(final LinearLayout layout, final int maxMargin, final int position,long time) {
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TranslateAnimation translateAnimation;
        if (-temp < offset && -parentParams.leftMargin - offset < 0) {
            objects.get(position).isShow = false;
            // Slides from the current spot back to zero, e.g. leftMargin -20 gives a 20 px move
            // right.
            translateAnimation = new TranslateAnimation(0, -parentParams.leftMargin, 0, 0);
            params.leftMargin = 0;
            params.rightMargin = 0;
            // a short touch counts as a click on the row
            if(time!=0&&time<140)
                new CustomClickFrontEventListner(position).onclickFront(callbackFront);
        } else if (temp < offset && parentParams.rightMargin > maxMargin - offset) {
            objects.get(position).isShow = true;
            // Slides by the distance still needed to be fully open, e.g. right margin 50 with
            // maxMargin 71 moves 21 px left.
            translateAnimation = new TranslateAnimation(0, -(maxMargin - parentParams.rightMargin), 0, 0);
            params.leftMargin = -maxMargin;
            params.rightMargin = maxMargin;
            if(time!=0&&time<140)
                new CustomClickFrontEventListner(position).onclickFront(callbackFront);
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
                // The final margins are applied only after the 100 ms slide ends, so the panel
                // first moves visually and then lays out at its target place.
                layout.clearAnimation();
                layout.setLayoutParams(params);
            }
        });
        layout.startAnimation(translateAnimation);
    }
}
