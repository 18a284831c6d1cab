// Stand-in for the scroll gallery library's video loader: shows a placeholder image; tapping the
// large view opens the video url with ACTION_VIEW.
package com.veinhorn.scrollgalleryview.loader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

public class DefaultVideoLoader implements MediaLoader {
    private final String url;
    private final int placeholderResId;

    public DefaultVideoLoader(String url, int placeholderResId) {
        this.url = url;
        this.placeholderResId = placeholderResId;
    }

    @Override public boolean isImage() { return false; }

    @Override
    public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
        imageView.setImageResource(placeholderResId);
        imageView.setOnClickListener(v -> {
            Context c = v.getContext();
            // Hands the url to any app through ACTION_VIEW, where the library starts its own
            // player activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(c instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                c.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("DefaultVideoLoader", "No app can play " + url, e);
            }
        });
        callback.onSuccess();
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
        thumbnailView.setImageResource(placeholderResId);
        callback.onSuccess();
    }
}
