// Stand-in for the scroll gallery library's view. A vertical LinearLayout whose child 0 is the large
// ImageView (current media, via loadMedia) and child 1 a HorizontalScrollView holding a horizontal
// LinearLayout of thumbnail ImageViews in media order (via loadThumbnail). Tapping a thumbnail shows that
// media large; with setZoom(true) a tap on a large image toggles 2x zoom. The first media shows on addMedia.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {
    private static final MediaLoader.SuccessCallback NO_OP = () -> {};

    private final ImageView mediaView;
    private final LinearLayout thumbnails;
    private final List<MediaInfo> media = new ArrayList<>();
    private int thumbnailSize = 100;
    private boolean zoom;
    private int current = -1;
    private FragmentManager fragmentManager;

    public ScrollGalleryView(Context context) { this(context, null); }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mediaView = new ImageView(context);
        mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HorizontalScrollView strip = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        thumbnails.setOrientation(HORIZONTAL);
        strip.addView(thumbnails, new HorizontalScrollView.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ScrollGalleryView setThumbnailSize(int size) {
        thumbnailSize = size;
        for (int i = 0; i < thumbnails.getChildCount(); i++)
            thumbnails.getChildAt(i).setLayoutParams(new LayoutParams(size, size));
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        if (current >= 0) showMedia(current);
        return this;
    }

    /**
     * The manager is only stored: this stub shows media in one ImageView changed by thumbnail
     * taps, where the real view pages media through fragments.
     */
    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public ScrollGalleryView addMedia(List<MediaInfo> infos) {
        for (MediaInfo info : infos) {
            final int index = media.size();
            media.add(info);
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setOnClickListener(v -> showMedia(index));
            thumbnails.addView(thumb, new LayoutParams(thumbnailSize, thumbnailSize));
            info.getLoader().loadThumbnail(getContext(), thumb, NO_OP);
        }
        if (current < 0 && !media.isEmpty()) showMedia(0);
        return this;
    }

    private void showMedia(int index) {
        current = index;
        MediaLoader loader = media.get(index).getLoader();
        mediaView.setScaleX(1f);
        mediaView.setScaleY(1f);
        mediaView.setImageDrawable(null);
        if (loader.isImage() && zoom) {
            mediaView.setOnClickListener(v -> {
                // A tap switches between 1x and 2x, where the real gallery zooms by pinching.
                float scale = v.getScaleX() > 1f ? 1f : 2f;
                v.setScaleX(scale);
                v.setScaleY(scale);
            });
        } else {
            mediaView.setOnClickListener(null);
            mediaView.setClickable(false);
        }
        loader.loadMedia(getContext(), mediaView, NO_OP);
    }
}
