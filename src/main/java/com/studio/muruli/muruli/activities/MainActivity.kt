/*
 * Shows the app's home screen: a navigation drawer, a pan-and-zoom album header and a list of
 * media cards read from Firebase Realtime Database. onStart stores the root, "allMedias" and
 * "allMovingImages" references in MuruliConstants, and onResume reads them back, so the lifecycle
 * order matters. onResume attaches a FirebaseRecyclerAdapter and an album listener, both limited
 * to children whose "active" is true, and onPause detaches both. The header starts with six
 * built-in images until the album listener replaces userAlbumList and clears isDefaultImages. Each
 * card is bound by AllMediaHolder, and the drawer's share item builds a short dynamic link before
 * opening a share chooser.
 */
package com.studio.muruli.muruli.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.graphics.Palette
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.flaviofaria.kenburnsview.KenBurnsView
import com.flaviofaria.kenburnsview.Transition
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.iid.FirebaseInstanceId
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.studio.muruli.muruli.MuruliConstants
import com.studio.muruli.muruli.R
import com.studio.muruli.muruli.ScrollGallery
import com.studio.muruli.muruli.dbDetails.MediaType
import com.studio.muruli.muruli.dbDetails.MuruliImage
import com.studio.muruli.muruli.dbDetails.MuruliShareMedia
import com.studio.muruli.muruli.implmLibs.ImageHelper
import com.studio.muruli.muruli.implmLibs.IntentShareHelper
import com.studio.muruli.muruli.implmLibs.NpaLinearLayoutManager
import com.studio.muruli.muruli.implmLibs.RoundedTransformation
import com.studio.muruli.muruli.implmLibs.UtilityFile
import java.util.Random
import org.joda.time.DateTime

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Copied from MuruliConstants in onResume and null until then; attachRecyclerView does nothing
     * while it is null.
     */
    var allMediaRef: DatabaseReference? = null
    var allMovingMediaRef: DatabaseReference? = null
    /**
     * Rebuilt on every onResume by attachRecyclerView and cleaned up in onPause.
     */
    var adapter: FirebaseRecyclerAdapter<MuruliShareMedia, MainActivity.AllMediaHolder>? = null
    /**
     * Starts with the six built-in images added by updateMovingAlbum; albumListener later replaces
     * it with the active images from the database.
     */
    var userAlbumList = ArrayList<MuruliImage>()
    /**
     * While true, a tap on the header does nothing.
     */
    internal var isDefaultImages = true
    /**
     * Registered in onResume and removed in onPause. onCancelled is empty, so a read error leaves
     * the list and the flag unchanged.
     */
    val albumListener: ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Only a snapshot holding active images ends the built-in mode; until then a tap does
            // nothing.
            isDefaultImages = !dataSnapshot.exists()
            // A fresh list replaces the old one, so the built-in images drop out once data
            // arrives; an empty snapshot leaves the list empty with isDefaultImages true.
            userAlbumList = ArrayList<MuruliImage>()
            // Children arrive in query order, and each one is mapped onto a MuruliImage.
            val albumPics = dataSnapshot.children.iterator()
            while (albumPics.hasNext()) {
                val img = albumPics.next().getValue(MuruliImage::class.java)
                userAlbumList.add(img!!)
            }
            // Restarts the header's pan-and-zoom animation after the data changes.
            findViewById<KenBurnsView>(R.id.userAlbum_kbv).restart()
        }

        override fun onCancelled(databaseError: DatabaseError?) {

        }
    }

    /**
     * Builds the toolbar and drawer, then seeds the album header; database work waits for onStart
     * and onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<AppCompatTextView>(R.id.toolbar_title).text = getString(R.string.app_name)
        // Kept in the companion slot so that card holders, which have no activity reference, can
        // load the logo into it.
        image_view_crop = findViewById<AppCompatImageView>(R.id.image_view_crop)

        val refreshedToken = FirebaseInstanceId.getInstance().token
        Log.e("Tocken", refreshedToken.toString())

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        // The button is hidden and its click handler is empty.
        fab.visibility = View.GONE
        fab.setOnClickListener { }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle links the drawer to the toolbar's home button, and syncState makes the
        // indicator match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // Must run after setContentView, because it looks up the header view.
        updateMovingAlbum()
    }

    override fun onStart() {
        super.onStart()
        // Runs before onResume, so the shared references are set by the time onResume reads them.
        initFirebaseDbRef()
    }

    override fun onResume() {
        super.onResume()
        allMediaRef = MuruliConstants.allMediaRef
        allMovingMediaRef = MuruliConstants.allMovingImageRef
        // A new adapter is created on each resume, replacing the one cleaned up in onPause.
        attachRecyclerView()
        // Only children whose "active" is true are delivered. onPause removes this listener.
        if (allMovingMediaRef != null) allMovingMediaRef!!.orderByChild("active").equalTo(true).addValueEventListener(albumListener)

    }

    /**
     * Overwrites the shared references in MuruliConstants on every start. Other code that reads
     * them gets the root plus its "allMedias" and "allMovingImages" children.
     */
    fun initFirebaseDbRef() {
        val db = FirebaseDatabase.getInstance()
        MuruliConstants.rootDbRef = db.reference
        MuruliConstants.allMediaRef = MuruliConstants.rootDbRef?.child("allMedias")
        MuruliConstants.allMovingImageRef = MuruliConstants.rootDbRef?.child("allMovingImages")
    }

    /**
     * Lists only "allMedias" children with active == true. Ties on "active" are ordered by key,
     * and reverse layout together with stackFromEnd puts the query's last item at the top.
     */
    fun attachRecyclerView() {
        if (allMediaRef != null) {
            val npLayoutMgr = NpaLinearLayoutManager(this)
            npLayoutMgr.setReverseLayout(true)
            npLayoutMgr.stackFromEnd = true
            findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = npLayoutMgr
            val allMediaQuery = allMediaRef?.orderByChild("active")
            val ref = allMediaQuery!!.equalTo(true)
            // The adapter inflates recycler_item_ll for each item, builds an AllMediaHolder from
            // its class and hands it the item's model and database reference.
            adapter = object : FirebaseRecyclerAdapter<MuruliShareMedia, AllMediaHolder>(MuruliShareMedia::class.java, R.layout.recycler_item_ll, AllMediaHolder::class.java, ref) {
                override fun populateViewHolder(viewHolder: AllMediaHolder, model: MuruliShareMedia, position: Int) {
                    viewHolder.createViewHolder(model, getRef(position))
                }

                override fun onDataChanged() {
                    // The empty-list placeholder shows only while no item is listed
                    findViewById<RelativeLayout>(R.id.empty_recycler_ll).visibility = if (itemCount > 0) RelativeLayout.GONE else RelativeLayout.VISIBLE
                    super.onDataChanged()
                }
            }
            // The placeholder shows until the adapter's first onDataChanged hides it.
            findViewById<RelativeLayout>(R.id.empty_recycler_ll).visibility = RelativeLayout.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // An open drawer takes the back press first; only a closed drawer lets the activity handle
        // it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning false keeps the inflated menu from being shown.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        // The settings item is consumed but has no action.
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    /**
     * Home only moves focus to the album header, share starts the dynamic-link flow, and the other
     * items open their screens. The drawer closes for every item, and true marks the item as
     * selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        if (id == R.id.nav_home) {
            findViewById<KenBurnsView>(R.id.userAlbum_kbv).requestFocus()
        } else if (id == R.id.nav_app_web_dev) {
            startActivity(Intent(this, WebDevelopment::class.java))
        } else if (id == R.id.nav_av_production) {
            startActivity(Intent(this, Audio_Visual::class.java))
        } else if (id == R.id.nav_about) {
            startActivity(Intent(this, AboutUs::class.java))

        } else if (id == R.id.nav_help) {
            startActivity(Intent(this, HelpActivity::class.java))
        } else if (id == R.id.nav_share) {

            createDynamicLink()
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Shows a progress dialog that the user cannot cancel, then asks Firebase Dynamic Links for a
     * short link to "<dynamic_link_murali>/app" under the dynamic_link domain. The link carries
     * the Android package and a minimum version of 17. Success and failure both dismiss the
     * dialog; success opens the share chooser, while failure shows a toast.
     */
    fun createDynamicLink() {

        val dialog = MaterialDialog.Builder(this)
                .title(getString(R.string.app_name))
                .content(getString(R.string.please_wait))
                .progress(true, 0)
                .cancelable(false)
                .build()
        // The dialog was only just built, so it is not yet showing here.
        if (!dialog.isShowing)
            dialog.show()

        val invitationLink = resources.getString(R.string.dynamic_link_murali) + "/app"

        val builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDynamicLinkDomain(resources.getString(R.string.dynamic_link))
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder("com.studio.muruli.muruli")
                        .setMinimumVersion(17)
                        .build())

                .setLink(Uri.parse(invitationLink))


        builder.buildShortDynamicLink()
                .addOnSuccessListener(object : OnSuccessListener<ShortDynamicLink?> {
                    override fun onSuccess(shortDynamicLink: ShortDynamicLink?) {

                        if (dialog.isShowing)
                            dialog.dismiss()
                        Log.e("Dynamic success",shortDynamicLink.toString())
                        // The short link becomes the text handed to showShareDialog.
                        showShareDialog(shortDynamicLink?.shortLink.toString())

                    }
                }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                if (dialog.isShowing)
                    dialog.dismiss()
                Toast.makeText(this@MainActivity, "Sorry you cannot share try again", Toast.LENGTH_LONG).show()
                Log.e("Dynamic error",e.toString())
            }
        })



    }

    /**
     * Shares plain text made of the catch_up string, a space and the link, through a chooser
     * titled "Share Via".
     */
    fun showShareDialog(link: String) {
        val catchup = getString(R.string.catch_up)

        val shareData = catchup + " " + link
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareData)
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Share Via"))
    }

    /**
     * Adds six built-in drawables as album images, each marked active and stamped with the current
     * time. It also sets the header's click action and its first image.
     */
    fun updateMovingAlbum() {
        userAlbumList.add(MuruliImage(true, DateTime().millis,
                ImageHelper.resourceIdToUri(this, R.drawable.dashbrd_1).toString(), ""))
        userAlbumList.add(MuruliImage(true, DateTime().millis,
                ImageHelper.resourceIdToUri(this, R.drawable.dashbrd_2).toString(), ""))

        userAlbumList.add(MuruliImage(true, DateTime().millis,
                ImageHelper.resourceIdToUri(this, R.drawable.webdev).toString(), ""))
        userAlbumList.add(MuruliImage(true, DateTime().millis,
                ImageHelper.resourceIdToUri(this, R.drawable.audio_visual).toString(), ""))
        userAlbumList.add(MuruliImage(true, DateTime().millis,
                ImageHelper.resourceIdToUri(this, R.drawable.dashbrd_3).toString(), ""))
        userAlbumList.add(MuruliImage(true, DateTime().millis,
                ImageHelper.resourceIdToUri(this, R.drawable.graphic).toString(), ""))

        // The tap only works after the database has supplied images. It then passes every
        // mediaURL, in list order, as "MediaURLs" with the title "Album" to ScrollGallery.
        findViewById<KenBurnsView>(R.id.userAlbum_kbv).setOnClickListener {
            if (userAlbumList != null && !isDefaultImages) {
                val list = ArrayList<String>()
                for (k in userAlbumList) {
                    list.add(k.mediaURL!!)
                }
                val bundleUrls = Bundle()
                bundleUrls.putStringArray("MediaURLs", list.toTypedArray())
                bundleUrls.putString("ActivityTitle", "Album")
                val galleryIntent = Intent(this@MainActivity, ScrollGallery::class.java)
                galleryIntent.putExtras(bundleUrls)
                startActivity(galleryIntent)
            }
        }
        // While only the built-in images are shown, start from a random one
        findViewById<KenBurnsView>(R.id.userAlbum_kbv).setImageURI(Uri.parse(userAlbumList[if (isDefaultImages) Random().nextInt(userAlbumList.size) else 0].mediaURL))
        // Both transition callbacks are empty.
        findViewById<KenBurnsView>(R.id.userAlbum_kbv).setTransitionListener(object : KenBurnsView.TransitionListener {
            override fun onTransitionStart(transition: Transition) {

            }

            override fun onTransitionEnd(transition: Transition) {

            }
        })
    }


    /**
     * Resumes any postponed shared-element enter transition.
     */
    fun applyPalette(palette: Palette) {
        val primaryDark = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        val primary = ContextCompat.getColor(this, R.color.colorPrimary)
        supportStartPostponedEnterTransition()
    }




    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        // Stays false when the dispatch throws, so the event counts as not consumed.
        var ret = false
        try {
            ret = super.dispatchTouchEvent(motionEvent)
        } catch (ex: NullPointerException) {
            // The event is dropped instead of crashing the activity
        }

        return ret
    }

    override fun onPause() {
        super.onPause()
        // cleanup stops the adapter from listening, so the next resume's new adapter does not add
        // a second live query.
        if (adapter != null) adapter?.cleanup()
        // Pairs with the registration in onResume, so repeated resumes never stack copies of
        // albumListener.
        if (allMovingMediaRef != null) allMovingMediaRef?.removeEventListener(albumListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets go of this activity's view unless a newer activity has already replaced it
        if (image_view_crop?.context === this) image_view_crop = null
    }

    /**
     * Binds one MuruliShareMedia card. Text items hide the image and use large text; image and
     * video-URL items show a picture and small text.
     */
    class AllMediaHolder : RecyclerView.ViewHolder {
        var media: MuruliShareMedia? = null
        var ref: DatabaseReference? = null
        private val MAX_WIDTH = 1024
        private val MAX_HEIGHT = 768
        /**
         * 1024 * 768 = 786432, whose square root is about 886.8, so size is 887.
         */
        var size: Int = Math.ceil(Math.sqrt((MAX_WIDTH * MAX_HEIGHT).toDouble())).toInt()

        /**
         * The adapter builds holders from the class, through this single View constructor.
         */
        constructor(itemView: View?) : super(itemView) {
        }

        /**
         * media must be stored before the set calls, since they read it. Holders are reused, so an
         * item of any other type keeps the image and text views as the previous item left them.
         */
        fun createViewHolder(media: MuruliShareMedia, ref: DatabaseReference) {
            this.ref = ref
            this.media = media

            if (media.mediaType!!.contentEquals(MediaType.TYPETEXT.toString())) {

                setImage(false)
                setText(true)
            } else if (media.mediaType!!.contentEquals(MediaType.TYPEIMAGE.toString())) {
                setImage(true)
                setText(false)
            } else if (media.mediaType!!.contentEquals(MediaType.TYPEVTURL.toString())) {

                setImage(true)
                setText(false)
            }

            setDate()
            setColor()
            // The item is disabled while it starts its target. Images open ScrollGallery with just
            // their own URL, video URLs open an ACTION_VIEW intent, and text items do nothing.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    itemView.isEnabled = false
                    if (media.mediaType!!.contentEquals(MediaType.TYPEIMAGE.toString())) {
                        val list = ArrayList<String>()

                        list.add(media.mediaURL!!)
                        val bundleUrls = Bundle()
                        bundleUrls.putStringArray("MediaURLs", list.toTypedArray())
                        bundleUrls.putString("ActivityTitle", "Album")
                        val galleryIntent = Intent(itemView.context, ScrollGallery::class.java)
                        galleryIntent.putExtras(bundleUrls)
                        itemView.context.startActivity(galleryIntent)


                    } else if (media.mediaType!!.contentEquals(MediaType.TYPEVTURL.toString())) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(media.mediaURL)
                            itemView.context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }

                    }
                    itemView.isEnabled = true
                }
            })

        }

        fun setColor() {

            val card = itemView.findViewById<CardView>(R.id.card)

            // Every card gets colorPrimary, whatever its type.
            card.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.colorPrimary)))
        }

        /**
         * Loads the card's picture and sets up its share button. The play overlay is hidden first
         * and shown again only for a non-image item.
         */
        fun setImage(isVisible: Boolean) {
            val iV = itemView.findViewById<AppCompatImageView>(R.id.image_view)
            val share = itemView.findViewById<AppCompatImageView>(R.id.share)
            var shareText: String? = ""
            itemView.findViewById<AppCompatImageView>(R.id.image_video_play).visibility = View.GONE

            if (isVisible) {
                iV.visibility = View.VISIBLE
                val url: String
                if (media!!.mediaType!!.contentEquals(MediaType.TYPEIMAGE.toString())) {
                    url = media!!.mediaURL!!
                } else {

                    itemView.findViewById<AppCompatImageView>(R.id.image_video_play).visibility = View.VISIBLE
                    // Thumbnail of the video whose id follows the '=' in its URL
                    url = "http://img.youtube.com/vi/" + media!!.mediaURL!!.substring(media!!.mediaURL!!.indexOf('=') + 1) + "/hqdefault.jpg"
                }
                Log.e("MainActivity.kt",url)
                Picasso.with(itemView.context)
                        .load(url)
                        .placeholder(R.drawable.ic_image_soot_blue).error(R.drawable.ic_image_soot_blue).fit()
                        .transform(RoundedTransformation(0, 0))
                        .into(iV, object : Callback {

                            override fun onSuccess() {

                            }

                            override fun onError() {

                            }
                        })

                // Picture cards share the info_text, murali_Pro and murali_url strings, joined by
                // spaces.
                shareText = itemView.context.getString(R.string.info_text) + " " + itemView.context.getString(R.string.murali_Pro) + " " + itemView.context.getString(R.string.murali_url)

                // A video card also appends its URL on a new line.
                if (!media!!.mediaType!!.contentEquals(MediaType.TYPEIMAGE.toString())) shareText += "\n" + media?.mediaURL

                share.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Shares the bitmap currently shown in this card's image view, together
                        // with the text.
                        IntentShareHelper.shareImage(itemView.context, shareText, UtilityFile.getLocalBitmapUri(itemView.context,iV)!!)

                    }
                })

            } else {
                // Text cards hide their own image view and load the logo into the shared companion
                // view instead, and their share button uses that view's bitmap.
                iV.visibility = View.GONE

                Picasso.with(itemView.context)
                        .load(R.drawable.logo)
                        .placeholder(R.drawable.ic_image_soot_blue).error(R.drawable.ic_image_soot_blue).fit()
                        .transform(RoundedTransformation(0, 0))
                        .into(image_view_crop, object : Callback {

                            override fun onSuccess() {

                            }

                            override fun onError() {

                            }
                        })

                // The item's own shareText comes first, followed on a new line by the same info
                // text that picture cards use.
                shareText = media?.shareText + "\n" + itemView.context.getString(R.string.info_text) + " " + itemView.context.getString(R.string.murali_Pro) + " " + itemView.context.getString(R.string.murali_url)
                share.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The button is disabled only while the share call runs.
                        share.isEnabled=false
                        IntentShareHelper.shareImage(itemView.context, shareText, UtilityFile.getLocalBitmapUri(itemView.context, image_view_crop!!)!!)
                        share.isEnabled=true
                    }
                })
            }
        }

        fun setText(isBigText: Boolean) {

            val info_text = itemView.findViewById<AppCompatTextView>(R.id.info_text)

            // A video card shows its text followed by a space and the URL; other cards show only
            // the text.
            if (media!!.mediaType!!.contentEquals(MediaType.TYPEVTURL.toString())) {
                info_text.text = media!!.shareText + " " + media!!.mediaURL
            } else {

                info_text.text = media!!.shareText
            }
            // 30sp for text cards and 14sp for picture cards.
            info_text.textSize = if (isBigText) 30f else 14f
        }

        fun setDate() {
            val posted_date = itemView.findViewById<AppCompatTextView>(R.id.posted_date)
            // Shows createdOn relative to now in abbreviated form, so an item made three hours ago
            // reads as a short "3 hours ago" style span.
            posted_date.text = DateUtils.getRelativeTimeSpanString(media?.createdOn!!, DateTime.now().millis, 0, DateUtils.FORMAT_ABBREV_ALL)
        }
    }

    companion object {
        /**
         * One slot shared by every instance; onCreate overwrites it, so it holds the view of the
         * most recently created activity, and onDestroy clears it. Holders reach it here because
         * a nested class has no activity reference.
         */
        var image_view_crop: AppCompatImageView? = null
    }
}
