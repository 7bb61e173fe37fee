/*
 * Binds a list of AddressBookContact entries to rows that show a name, an action icon and an
 * avatar, and lets each row's front layout be swiped left by 71dp to uncover what lies behind it.
 * getView inflates or reuses a row through ViewHolder, fills it, attaches a click listener
 * carrying the callback, position and type, then places the front layout from the contact's isShow
 * flag so recycled rows come back in their last state. A touch listener moves the front layout
 * with the finger, and on release animateItem snaps it open or closed and writes the result back
 * into isShow. The drag values temp, startX and isShow are adapter fields shared by every row, so
 * they describe one gesture at a time.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.Utils.CustomOnClickListner;
import com.renrilio.android.Utils.OnCustomClickListener;
import com.renrilio.android.database.models.AddressBookContact;

import java.util.List;

public class BlockAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater lInflater;
    private List<AddressBookContact> objects;
    private int offset;
    private int type;
    private OnCustomClickListener callback;
    private AddressBookContact contactBlock;
    private int temp;
    private int startX = -1;
    private boolean isShow;

    /**
     * The callback is handed to every row's action icon through CustomOnClickListner.
     */
    public BlockAdapter(Context context, List<AddressBookContact> contacts, OnCustomClickListener callback) {
        ctx = context;
        objects = contacts;
        this.callback = callback;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        // Positions outside the list make List.get throw an IndexOutOfBoundsException.
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their ViewHolder in the view tag, so the child lookups run only when
        // a new row is inflated.
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {
            view = lInflater.inflate(R.layout.block_adapter, parent, false);
            holder = new ViewHolder();
            holder.textViewName = (TextView) view.findViewById(R.id.textViewBlockName);
            holder.imageViewUnblock = (ImageView) view.findViewById(R.id.block_unblock_now);
            holder.imageViewBlockFoto = (InternetImageView) view.findViewById(R.id.imageViewBlockFoto);
            holder.front = (RelativeLayout) view.findViewById(R.id.front);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // заполняем View в пункте списка данными из контакта: имя, иконка
        // кнопки и аватар
        contactBlock = getAddressBookContact(position);
        holder.textViewName.setText(contactBlock.name);
        // Type 1 contacts always get the cancel icon and the default photo, and no avatar is
        // fetched for them.
        if (contactBlock.type == 1) {
            type = contactBlock.type;
            holder.imageViewUnblock.setImageDrawable(ctx.getResources().getDrawable(R.drawable.block_fragment_cancel));
            holder.imageViewBlockFoto.setImageResource(R.drawable.contacts_no_foto);
        } else {
            type = contactBlock.type;
            holder.imageViewUnblock.setImageDrawable(ctx.getResources().getDrawable(R.drawable.contacts_unblock));
            String image_uri = contactBlock.avatar;

            if (image_uri != null) {
                // The avatar URI holds a "%@" placeholder, which is replaced by the requested
                // image size.
                String avatar = image_uri.replace("%@", "150x150");
                holder.imageViewBlockFoto.setImageFromInternet(avatar);
            } else {
                holder.imageViewBlockFoto.setImageResource(R.drawable.contacts_no_foto);
            }
        }
        // The listener is replaced on every bind because a recycled view may still hold the
        // previous row's position and type.
        holder.imageViewUnblock.setOnClickListener(new CustomOnClickListner(callback, position, type));

        // 71dp is converted to pixels, so at a density of 2.0 offsetPX is 142.
        int offsetPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, ctx.getResources().getDisplayMetrics());

        boolean isExpand = objects.get(position).isShow;

        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) holder.front.getLayoutParams();

        // An open row shifts the front layout left by offsetPX with an equal right margin, so its
        // width stays the same and only its position changes.
        if (isExpand) {
            parentParams.leftMargin = -offsetPX;
            parentParams.rightMargin = offsetPX;
            holder.front.setLayoutParams(parentParams);
        } else {
            parentParams.leftMargin = 0;
            parentParams.rightMargin = 0;
            holder.front.setLayoutParams(parentParams);
        }

        holder.front.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // The gesture start is stored in adapter fields, so a new ACTION_DOWN on
                        // any row resets them.
                        temp = 0;
                        isShow = objects.get(position).isShow;
                        startX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        temp =  (int) event.getRawX() - startX;
                        // When the row is closed, only a left drag of up to offsetPX moves it, so
                        // it never slides past the open position.
                        if (temp < 0 && temp >= -offsetPX && !isShow) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.leftMargin = temp;
                            params.rightMargin = -temp;
                            holder.front.setLayoutParams(params);
                        } else if(temp > 0 && temp < offsetPX && isShow){
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.leftMargin = - offsetPX + temp;
                            params.rightMargin = offsetPX - temp;
                            holder.front.setLayoutParams(params);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Cancel is handled like a release, so an interrupted drag still settles
                        // fully open or fully closed.
                        animateItem(holder.front, offsetPX, position);
                        startX = -1;
                        break;
                }
                // Returning true consumes every touch on the front layout, so it keeps receiving
                // the MOVE and UP events of the gesture.
                return true;
            }
        });
        return view;
    }

    /**
     * Decides from the last drag distance and the current margins whether the row ends up open or
     * closed, records that in isShow, and animates the front layout to that position.
     */
    private void animateItem(final RelativeLayout layout, final int offsetPX, final int position) {
        TranslateAnimation translate;

        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The first two branches compare the drag against offset. Otherwise a left drag longer
        // than a quarter of offsetPX opens the row: with offsetPX 142, a drag of -40 gives 160 >
        // 142 and opens it, while -30 gives 120 and closes it.
        if ((-temp < offset) && (-parentParams.leftMargin - offset < 0)) {
            objects.get(position).isShow = false;
            // To close, the animation moves right by the current left shift. For example, a
            // leftMargin of -60 moves it 60 pixels.
            translate = new TranslateAnimation(0, -parentParams.leftMargin, 0, 0);
            params.leftMargin = 0;
            params.rightMargin = 0;
        }  else if ((temp < offset) && (parentParams.rightMargin > offsetPX - offset)) {
            objects.get(position).isShow = true;
            // To open, it moves left by the distance still missing. For example, with a
            // rightMargin of 60 and offsetPX 142 it moves -82.
            translate = new TranslateAnimation(0, -(offsetPX - parentParams.rightMargin), 0, 0);
            params.leftMargin = -offsetPX;
            params.rightMargin = offsetPX;
        } else if ((-temp * 4 > offsetPX)){
            objects.get(position).isShow = true;
            translate = new TranslateAnimation(0, -(offsetPX - parentParams.rightMargin), 0, 0);
            params.leftMargin = -offsetPX;
            params.rightMargin = offsetPX;
        } else {
            objects.get(position).isShow = false;
            translate = new TranslateAnimation(0, -parentParams.leftMargin, 0, 0);
            params.leftMargin = 0;
            params.rightMargin = 0;
        }
        translate.setDuration(100);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation moves only the drawing and not the layout, so the final
                // margins are applied when it ends. Clearing the animation first stops the view
                // from being drawn shifted twice.
                layout.clearAnimation();
                layout.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(translate);
    }

    AddressBookContact getAddressBookContact(int position) {
        return ((AddressBookContact) getItem(position));
    }

    public static class ViewHolder {
        TextView textViewName;
        ImageView imageViewUnblock;
        InternetImageView imageViewBlockFoto;
        RelativeLayout front;
    }

}
