/*
 * Lists shared media entries whose active flag is a boolean and lets each row's switch write that
 * flag back to the database. onResume reads MuruliConstants.allMediaRef and builds a
 * FirebaseRecyclerAdapter over a query ordered by active, and onPause cleans that adapter up, so
 * the list only listens while the screen is in front. Each row's holder fills its text, relative
 * date, switch and a Picasso thumbnail picked by media type. The progress bar stays visible until
 * the adapter holds at least one item.
 */
package com.studio.muruli.muruli.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import butterknife.ButterKnife
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.google.firebase.database.DatabaseReference
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.studio.muruli.muruli.MuruliConstants
import com.studio.muruli.muruli.R
import com.studio.muruli.muruli.dbDetails.MediaType
import com.studio.muruli.muruli.dbDetails.MuruliShareMedia
import com.studio.muruli.muruli.implmLibs.NpaLinearLayoutManager
import com.studio.muruli.muruli.implmLibs.RoundedTransformation
import org.joda.time.DateTime

class ViewAllHomeData : AppCompatActivity() {
    /**
     * A new adapter is built on every resume; its callbacks read it back through this field.
     */
    var adapter: FirebaseRecyclerAdapter<MuruliShareMedia, ViewAllHomeHolder>? = null
    var allMediaRef: DatabaseReference? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_all)
        initToolBar()
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume; while it is null, attachRecyclerView adds nothing and the
        // list stays empty.
        allMediaRef = MuruliConstants.allMediaRef
        attachRecyclerView()
    }

    override fun onPause() {
        super.onPause()
        // The adapter built on resume stops listening; the next resume builds a new one.
        adapter?.cleanup()
    }

    fun attachRecyclerView() {
        if (allMediaRef != null) {
            val npLayoutMgr = NpaLinearLayoutManager(this@ViewAllHomeData)
            // Together with stackFromEnd this shows the query's last item at the top, so rows with
            // active true come above rows with false.
            npLayoutMgr.reverseLayout = true
            npLayoutMgr.stackFromEnd = true
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.isNestedScrollingEnabled = false
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = npLayoutMgr
            // Bounding active between false and true keeps only entries whose active value is a
            // boolean, ordered false before true; the null check above keeps the !! from throwing.
            val query = allMediaRef?.orderByChild("active")?.startAt(false)?.endAt(true)!!
            adapter = object : FirebaseRecyclerAdapter<MuruliShareMedia, ViewAllHomeHolder>(MuruliShareMedia::class.java, R.layout.view_all_recycler_item, ViewAllHomeHolder::class.java,
                    query) {

                override fun populateViewHolder(viewHolder: ViewAllHomeHolder?, model: MuruliShareMedia?, position: Int) {
                    // The row's own database node, kept by the holder so its switch writes to that
                    // entry.
                    val dbRef = adapter!!.getRef(position)
                    viewHolder!!.createHolder(model!!, dbRef)
                }

                override fun onDataChanged() {
                    // The spinner stays shown while nothing matches the query and is hidden once
                    // any row exists.
                    if (adapter!!.itemCount > 0) {
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                    } else {
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                    }
                    super.onDataChanged()
                }
            }
            // Shown from the moment the adapter is attached until its first onDataChanged reports
            // items.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }

    private fun initToolBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = getString(R.string.manage_updates)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Binds one MuruliShareMedia row and keeps its model and database node for the switch
     * listener.
     */
    class ViewAllHomeHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var reference: DatabaseReference? = null
        var media: MuruliShareMedia? = null
        fun createHolder(media: MuruliShareMedia, dbRef: DatabaseReference) {
            reference = dbRef
            this.media = media
            val image = ButterKnife.findById<AppCompatImageView>(itemView, R.id.image)
            val text_tv = ButterKnife.findById<AppCompatTextView>(itemView, R.id.text_tv)
            val date_tv = ButterKnife.findById<AppCompatTextView>(itemView, R.id.date_tv)
            val status_switch = ButterKnife.findById<SwitchCompat>(itemView, R.id.status_switch)
            text_tv.text = media.shareText
            // Relative to now, e.g. an entry created two hours earlier reads "2 hours ago"; a
            // minimum resolution of 0 lets very recent entries show in seconds.
            date_tv.text = DateUtils.getRelativeTimeSpanString(media.createdOn!!, DateTime.now().millis, 0L, DateUtils.FORMAT_ABBREV_MONTH)
            status_switch.isChecked = media.isActive!!
            var url = ""
            // For a mediaURL ending in watch?v=abc, the substring after the first '=' is abc; with
            // no '=' in the URL, indexOf gives -1 and the whole URL is used.
            if (media.mediaType!!.contentEquals(MediaType.TYPEVTURL.toString())) {
                // thumbnail of the video whose id follows '=' in the URL
                url = "http://img.youtube.com/vi/".plus(media.mediaURL!!.substring(media.mediaURL!!.indexOf('=') + 1).plus("/hqdefault.jpg"))
                loadImage(url, image)
            }
            if (media.mediaType!!.contentEquals(MediaType.TYPEIMAGE.toString())) {
                url = media.mediaURL!!
                loadImage(url, image)
            }
            if (media.mediaType!!.contentEquals(MediaType.TYPETEXT.toString())) {
                url = "someDummy"
                loadImage(url, image)
            }
            // Toggling sets the model and writes only the active child of this row's node, which
            // can move the row within the active-ordered query.
            status_switch.setOnCheckedChangeListener { _, isChecked ->
                media.isActive = isChecked
                reference!!.child("active").setValue(isChecked)
            }
        }

        /**
         * fit() waits for the view's size, and NO_CACHE skips Picasso's memory cache, so each bind
         * fetches the image again; the same drawable serves as placeholder and error image.
         */
        fun loadImage(url: String, image: AppCompatImageView) {
            val roundedCornersPixel = 0
            val margin = 0
            Picasso.with(itemView.context)
                    .load(url)
                    .placeholder(R.drawable.ic_image_soot_blue)
                    .error(R.drawable.ic_image_soot_blue)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(RoundedTransformation(roundedCornersPixel, margin))
                    .into(image, object : Callback {
                        override fun onSuccess() {}
                        // Failures are only logged; the error drawable set above stays in the
                        // view.
                        override fun onError() {
                            Log.e("ViewAllHomeData.kt", "Image load fail")
                        }
                    })
        }
    }
}
