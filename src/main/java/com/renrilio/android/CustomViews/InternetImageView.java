/*
 * Shows a remote image in an ImageView, first trying a cache file named by the URL's hash code and
 * otherwise downloading it with AsyncHttpClient and writing the bytes to that file. The tag
 * becomes true once a bitmap is shown, and the url field keeps the last requested URL.
 * setImageFromInternet uses both to skip reloading, and the download callback uses the URL to drop
 * late results.
 */
package com.renrilio.android.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class InternetImageView extends ImageView {
    private String url;

    public InternetImageView(Context context) {
        super(context);
        initDir(context);
    }

    public InternetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDir(context);
    }

    public InternetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDir(context);
    }

    private void initDir(Context context){
        // The cache directories are static, so every constructor call overwrites them for all
        // instances; the external one wins when present.
        dir = context.getExternalCacheDir();
        dirInternal = context.getCacheDir();
    }

    private static volatile File dir;
    private static volatile File dirInternal;
    public boolean downloaded;

    public void setImageFromInternet(String url) {
        // A null or false tag always loads; a true tag reloads only for a different URL, so the
        // tag must be null or a Boolean, or the cast throws.
        if (getTag() == null) {
            setImage(url);
        } else {
            if (!(boolean) getTag()) setImage(url);
            else {
                if (!this.url.equals(url)) setImage(url);
            }
        }
    }

    private void setImage(String url) {
        this.url = url;
        // cached images are stored under the hash code of their url
        Bitmap b = BitmapFactory.decodeFile((dir==null?dirInternal:dir) + File.separator + url.hashCode());
        // decodeFile yields null when no cache file exists, which leads to the download.
        if (b != null) {
            setImageBitmap(b);
            setTag(true);
        } else {
            // The literal string "null" is never fetched, so the view keeps whatever bitmap it
            // had.
            if (!url.equals("null")) downloadImage(url);
        }
    }


    private void downloadImage(final String url) {
        // Responses with any other content type go to onFailure instead of onSuccess.
        final String[] allowedContentTypes = new String[]{"text/plain", "binary/octet-stream", "image/png", "image/jpeg", "image/gif", "image/jpg"};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] imageFileData) {
                Bitmap b = BitmapFactory.decodeByteArray(imageFileData, 0, imageFileData.length);
                // the view may have been given another url meanwhile (a recycled row): that one's image stays
                if (url.equals(InternetImageView.this.url)) {
                    setImageBitmap(b);
                    setTag(true);
                }
                // The bytes are cached even when the view has moved on, so a later request for
                // this URL hits the cache.
                cacheImage(url, imageFileData);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] imageFileData, Throwable e) {
                // A failure only logs; image and tag stay as they were, so a later call tries
                // again.
                Log.i("TAG", "bls");
            }

        });

    }


    private void cacheImage(String url, byte[] data) {
        File directory = dir==null?dirInternal:dir;
        // mkdir creates only the last directory level.
        if (!directory.exists()) directory.mkdir();

        File f = new File(directory, String.valueOf(url.hashCode()));

        try {
            f.createNewFile();
            // IOExceptions are only printed, so a failed write means the image is downloaded again
            // next time.
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(data);
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}
