package com.renrilio.android.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renrilio.android.CustomViews.InternetImageView;
import com.renrilio.android.R;
import com.renrilio.android.database.models.ScansContact;

import java.util.List;

/**
 * Grid of scanned contacts. Each cell is a third of the given width.
 */
public class ScansAdapter extends BaseAdapter {

    Context ctx;
    List<ScansContact> contacts;
    LayoutInflater lInflater;
    Holder holder;
    int position;
    private int width;
    private int height;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public ScansAdapter(Context context, List<ScansContact> contacts, int width, int height) {
        this.ctx = context;
        this.contacts = contacts;
        this.lInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.width = width;
        this.height = height;
        // One dp in pixels, rounded up. At density 1.5 it is 1.5, which becomes 2. Cells are this
        // much shorter than they are wide.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                this.ctx.getResources().getDisplayMetrics());
        // Static, so the most recently constructed adapter sets it for every instance.
        intPixels = (int) Math.ceil(px);
        // Images are cached in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        Log.e("scan", "get count of items");
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        RelativeLayout relativeLayout;
        RelativeLayout relativeLayoutGrinBorder;
        TextView text;
        InternetImageView imageViewBack;
    }

    public static int intPixels;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        this.position = position;
        Log.e("scan", "get view for " + String.valueOf(position));
        final ScansContact photo = contacts.get(position);
        if (view == null) {
            view = this.lInflater.inflate(R.layout.event_list_contact_adpter, parent, false);
            holder = new Holder();
            holder.imageViewBack = (InternetImageView) view.findViewById(R.id.imageViewBackContactList);
            holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.includeMatchBackGround);
            holder.relativeLayoutGrinBorder = (RelativeLayout) view.findViewById(R.id.includeMatchRequestBackGround);
            holder.text = (TextView) view.findViewById(R.id.scans_layout_item_name);
            // Sizes are set only when a view is inflated, and recycled views keep them. Integer
            // division drops the remainder. A width of 1080 with density 1.5 gives 360 x 358
            // cells; a width of 1000 gives 333 wide.
            holder.relativeLayoutGrinBorder.setLayoutParams(new RelativeLayout.LayoutParams(width / 3, (width / 3) - (intPixels)));
            holder.relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width / 3, (width / 3) - (intPixels)));
            holder.imageViewBack.setLayoutParams(new RelativeLayout.LayoutParams(width / 3, (width / 3) - (intPixels)));
            view.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        // Both overlays are hidden first so a recycled cell does not keep the previous contact's
        // overlay. Types 2 and 3 then show one of them.
        holder.relativeLayout.setVisibility(View.GONE);
        holder.relativeLayoutGrinBorder.setVisibility(View.GONE);
        final String url = photo.avatar.replace("%@", "150x150");
        Log.i("load", "loadImage");
        // The image view's tag holds the URL currently loading. The listeners reset it to null on
        // completion, failure or cancel. A null tag starts a load. The same URL still loading is
        // skipped. A different URL starts a new load, which then overrides the old one.
        Object obj = holder.imageViewBack.getTag();
        if(obj == null){
            holder.imageViewBack.setTag(url);
            imageLoader.displayImage(url, holder.imageViewBack, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Clearing the tag lets the next bind start a load again. A repeated URL is
                    // then served from the caches set in options.
                    view.setTag(null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    view.setTag(null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    view.setTag(null);
                }
            });
        } else if (obj instanceof String) {
            if(!obj.equals(url)) {
                holder.imageViewBack.setTag(url);
                imageLoader.displayImage(url, holder.imageViewBack, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        view.setTag(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        view.setTag(null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        view.setTag(null);
                    }
                });
            }
        }
        // Type 1, like any unlisted type, leaves both overlays hidden.
        if (photo.type == 1) {

        }
        if (photo.type == 2) {
            holder.relativeLayout.setVisibility(View.GONE);
            holder.relativeLayoutGrinBorder.setVisibility(View.VISIBLE);
        }
        if (photo.type==3) {
            holder.relativeLayoutGrinBorder.setVisibility(View.GONE);
            holder.relativeLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
