/*
 * Shows a swipeable gallery of image URLs passed in the launching intent, with a toolbar title, up
 * navigation and a share action. onCreate reads the intent extras into images and activityTitle
 * and sets up the toolbar. It then wraps each URL in a MediaInfo for ScrollGalleryView: images go
 * through the inner PicassoImageLoader, and entries in movieURLs go through DefaultVideoLoader.
 * PicassoImageLoader records the last ImageView it filled in image_view, which share() turns into
 * a local URI for IntentShareHelper.
 */
package com.studio.muruli.muruli

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView

import butterknife.ButterKnife

import com.squareup.picasso.Picasso
import com.studio.muruli.muruli.implmLibs.IntentShareHelper
import com.studio.muruli.muruli.implmLibs.UtilityFile
import com.veinhorn.scrollgalleryview.MediaInfo
import com.veinhorn.scrollgalleryview.ScrollGalleryView
import com.veinhorn.scrollgalleryview.loader.DefaultVideoLoader
import com.veinhorn.scrollgalleryview.loader.MediaLoader

class ScrollGallery : AppCompatActivity() {


    /**
     * Null until the gallery loads a full image; share() reads it.
     */
    var image_view: ImageView? = null

    internal var activityTitle: String = "Gallery"

    internal val images = ArrayList<String>()
    internal val movieURLs = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContentView(R.layout.scroll_gallery_activity)
        ButterKnife.bind(this)

        // Must run before the loops below fill infos from images, and before initToolbar reads
        // activityTitle.
        initIntentData()
        initToolbar()


        val infos = ArrayList<MediaInfo>()
        for (imageurl in images)
            // Each URL gets its own loader instance, so the gallery can load pages independently.
            infos.add(MediaInfo.mediaLoader(PicassoImageLoader(imageurl)))
        for (movieurl in movieURLs)
            infos.add(MediaInfo.mediaLoader(DefaultVideoLoader(movieurl, R.drawable.ic_media_movie_video_tape)))

        val verticalGallery = findViewById<ScrollGalleryView>(R.id.scroll_gallery_view)
        // Thumbnail size 100 matches the 100x100 resize in loadThumbnail; the fragment manager is
        // passed so the gallery can host its pages.
        verticalGallery.setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(supportFragmentManager)
                .addMedia(infos)

    }

    private fun initIntentData() {
        //1) get MediaUrls_Intent
        //2) get ActivityTitle Intent
        //pass the mediaurl_intent  extra array to the Mediaurl list
        val mediaUrls = intent.extras!!.getStringArray("MediaURLs")
        for (mediaUrl in mediaUrls!!) {
            images.add(mediaUrl)
        }
        // The title stays "Gallery" when no ActivityTitle extra is given.
        if (intent.extras!!.getString("ActivityTitle") != null)
            activityTitle = intent.extras!!.getString("ActivityTitle")
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just run, so supportActionBar is set by this point.
        supportActionBar!!.title = activityTitle
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.scroll_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the activity rather than navigating to a parent.
        if (item.itemId == android.R.id.home)
            finish()
        else if (item.itemId == R.id.action_share) {
            // The item stays disabled only while the share() call runs.
            item.isEnabled = false
            share()
            item.isEnabled = true
        }
        return super.onOptionsItemSelected(item)
    }

    inner class PicassoImageLoader(private val url: String) : MediaLoader {

        /**
         * Marks every entry from this loader as an image rather than a video.
         */
        override fun isImage(): Boolean {
            return true
        }

        // remembers the displayed image view so it can be shared
        override fun loadMedia(context: Context, imageView: ImageView, callback: MediaLoader.SuccessCallback) {
            // Each load overwrites this field, so share() uses whichever full image loaded most
            // recently.
            image_view = imageView
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.drawable.placeholder_image)
                    .into(imageView, ImageCallback(callback))
        }

        /**
         * centerInside scales the image to fit within 100x100 while keeping its aspect ratio.
         */
        override fun loadThumbnail(context: Context, thumbnailView: ImageView, callback: MediaLoader.SuccessCallback) {
            Picasso.with(context)
                    .load(url)
                    .resize(100, 100)
                    .placeholder(R.drawable.placeholder_image)
                    .centerInside()
                    .into(thumbnailView, ImageCallback(callback))
        }

    }

    /**
     * Does nothing if no image has been loaded yet (image_view is null) or if no local URI comes
     * back for the view's bitmap.
     */
    fun share() {
        // Either ?: return skips sharing entirely. The message joins three string resources with
        // single spaces.
        IntentShareHelper.shareImage(this,
                getString(R.string.info_text) + " " + getString(R.string.murali_Pro) + " " + getString(R.string.murali_url),
                UtilityFile.getLocalBitmapUri(this, image_view ?: return) ?: return)
    }

    /**
     * Passes only success on to the gallery's callback; a failed load calls nothing.
     */
    private class ImageCallback(private val callback: MediaLoader.SuccessCallback) : com.squareup.picasso.Callback {

        override fun onSuccess() {
           callback.onSuccess()
        }

        override fun onError() {

        }
    }

}
