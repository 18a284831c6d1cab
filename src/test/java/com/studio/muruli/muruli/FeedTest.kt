/*
 * Robolectric tests for the public screens: the home toolbar and drawer, the built-in album
 * picture, the feed rows and their taps and shares, the album and gallery screens, and
 * BitmapTransform and ColorHelper. Data is written straight to the database, then MainActivity is
 * built and the looper is stepped with tick() so listeners, layout and Picasso loads run. The
 * h1400dp qualifier makes the screen tall enough for every feed row to be laid out; rows are then
 * put in screen order by their top edge.
 */
package com.studio.muruli.muruli

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat.START
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.studio.muruli.muruli.activities.MainActivity
import com.studio.muruli.muruli.activities.ViewAllHomeData
import com.studio.muruli.muruli.dbDetails.MuruliImage
import com.studio.muruli.muruli.dbDetails.MuruliShareMedia
import com.studio.muruli.muruli.implmLibs.ColorHelper
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

private const val VIDEO = "https://www.youtube.com/watch?v=abc"
/**
 * The promotional text every feed share is expected to contain.
 */
private const val PROMO = "Shared from Muruli Studio https://photogallery.example"

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class FeedTest {
    /**
     * A getter rather than a stored value, so each use asks for the database instance set up by
     * freshBackend().
     */
    private val db get() = FirebaseDatabase.getInstance().reference
    /**
     * Set by feed() to the image row's file URL, which the gallery tap test expects in MediaURLs.
     */
    private lateinit var pic: String

    @Before fun setUp() = freshBackend()

    /** Idles the main thread 50 ms on, so frames and Picasso's delayed hand-overs run. */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Polls until the view shows a bitmap of the given width, by default the view's own laid-out
     * width.
     */
    private fun loaded(v: ImageView, width: Int = v.width) =
        waitUntil { (v.drawable as? BitmapDrawable)?.bitmap?.width == width }

    /**
     * Writes a temporary PNG w pixels wide and 30 high and returns its file Uri as a string.
     */
    private fun png(w: Int) = File.createTempFile("pic", ".png").also { f ->
        f.deleteOnExit()
        f.outputStream().use { Bitmap.createBitmap(w, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.let { Uri.fromFile(it).toString() }

    /**
     * createdOn is set an hour in the past, so each row's posted date reads as time ago; text
     * posts pass a null url.
     */
    private fun post(type: String, text: String, url: String?, active: Boolean = true) = db.child("allMedias").push()
        .setValue(MuruliShareMedia(active, text, type, url, System.currentTimeMillis() - 3600000, "u"))

    /** Starts home; returns it with the feed rows from top to bottom. */
    private fun home(): Pair<MainActivity, List<View>> {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tick()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Child order need not match screen order, so the rows are sorted by their top edge.
        return a to (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { it.top }
    }

    /**
     * Writes four entries, one of them inactive; the feed is expected to show the other three,
     * newest first.
     */
    private fun feed(): Pair<MainActivity, List<View>> {
        pic = png(40)
        post("typeText", "hello", null)
        post("typeImage", "pic", pic)
        post("typeText", "off", null, false)
        post("typeVtUrl", "vid", VIDEO)
        return home()
    }

    private fun View.text() = findViewById<TextView>(R.id.info_text)
    private fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The ACTION_SEND inside the chooser just started, checked to be an image share with a file stream. */
    private fun shared(a: Activity): Intent {
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.also {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("image/*", it.type)
            assertEquals("file", it.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        }
    }

    private fun sharedPicture(send: Intent) = BitmapFactory.decodeFile(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path)

    @Test fun homeShowsTitleDrawerAndABuiltInPicture() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(a.getString(R.string.app_name), a.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Robolectric never draws, so the drawer's slide (stepped from computeScroll on each draw) is stepped here.
        fun settle() = repeat(40) { tick(); drawer.computeScroll() }
        val toolbar = a.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(START))
        a.onBackPressed()
        settle()
        // Back closes the open drawer instead of finishing the activity.
        assertFalse(drawer.isDrawerOpen(START) || a.isFinishing)
        val shown = a.findViewById<ImageView>(R.id.userAlbum_kbv).drawable.constantState
        val builtIn = listOf(R.drawable.dashbrd_1, R.drawable.dashbrd_2, R.drawable.webdev, R.drawable.audio_visual, R.drawable.dashbrd_3, R.drawable.graphic)
        // Drawables are compared by constantState, because getDrawable returns a new object each
        // time while instances loaded from the same resource share that state.
        assertTrue(builtIn.any { ContextCompat.getDrawable(a, it)!!.constantState == shown })
    }

    @Test fun feedListsActiveEntriesNewestFirst() {
        val (_, rows) = feed()
        // The inactive "off" entry is left out, and the video row's text has its URL appended.
        assertEquals(listOf("vid $VIDEO", "pic", "hello"), rows.map { it.text().text.toString() })
        val (video, image, text) = rows
        assertTrue(video.visible(R.id.image_video_play) && !image.visible(R.id.image_video_play))
        // Expects MainActivity to log the video's thumbnail address, built from the video id.
        assertTrue(ShadowLog.getLogsForTag("MainActivity.kt").any { it.msg == "http://img.youtube.com/vi/abc/hqdefault.jpg" })
        loaded(image.findViewById(R.id.image_view))
        assertFalse(text.visible(R.id.image_view))
        // Text-only rows use the larger text size, 30 against 14 for rows with media.
        assertEquals(listOf(14f, 14f, 30f), rows.map { it.text().textSize })
        rows.forEach { assertTrue(it.findViewById<TextView>(R.id.posted_date).text.endsWith("ago")) }
    }

    /**
     * A shorter screen, so only a few rows fit and scrolling reuses rows bound earlier to another
     * kind.
     */
    @Test @Config(qualifiers = "h470dp")
    fun reusedRowsShowTheirOwnKind() {
        val url = png(40)
        repeat(4) { post("typeImage", "typeImage", url) }
        // Text rows get a URL too, so a row must be shown by its type, not by whether a URL is
        // present.
        for (kind in listOf("typeText", "typeVtUrl", "typeText", "typeVtUrl")) post(kind, kind, VIDEO)
        val rv = home().first.findViewById<RecyclerView>(R.id.recyclerView)
        repeat(20) {
            rv.scrollBy(0, 150)
            tick()
            for (row in (0 until rv.childCount).map { rv.getChildAt(it) }) {
                // Each entry's text is its own kind, so the first word names the kind even where a
                // URL is appended.
                val kind = row.text().text.split(" ")[0]
                assertEquals(kind == "typeVtUrl", row.visible(R.id.image_video_play))
                assertEquals(kind != "typeText", row.visible(R.id.image_view))
                assertEquals(if (kind == "typeText") 30f else 14f, row.text().textSize)
            }
        }
    }

    /**
     * The image row opens the gallery with its single picture titled "Album", the video row opens
     * the video URL, and the text row starts nothing.
     */
    @Test fun tappingRowsOpensGalleryOrVideo() {
        val (a, rows) = feed()
        rows[1].performClick()
        val gallery = shadowOf(a).nextStartedActivity
        assertEquals(ScrollGallery::class.java.name, gallery.component!!.className)
        assertArrayEquals(arrayOf(pic), gallery.getStringArrayExtra("MediaURLs"))
        assertEquals("Album", gallery.getStringExtra("ActivityTitle"))
        rows[0].performClick()
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to VIDEO, view.action to view.dataString)
        rows[2].performClick()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /**
     * Each kind shares differently: the image row sends the promo text with its picture, the video
     * row sends the promo then the URL, and the text row sends its text then the promo.
     */
    @Test fun shareButtonSendsPromoTextAndTheRowPicture() {
        val (a, rows) = feed()
        val iv = rows[1].findViewById<ImageView>(R.id.image_view)
        loaded(iv)
        rows[1].findViewById<View>(R.id.share).performClick()
        val send = shared(a)
        assertEquals(PROMO, send.getStringExtra(Intent.EXTRA_TEXT))
        // The shared file holds the bitmap the row shows, so its width matches the laid-out view.
        assertEquals(iv.width, sharedPicture(send).width)
        rows[0].findViewById<View>(R.id.share).performClick()
        assertEquals("$PROMO\n$VIDEO", shared(a).getStringExtra(Intent.EXTRA_TEXT))
        rows[2].findViewById<View>(R.id.share).performClick()
        assertEquals("hello\n$PROMO", shared(a).getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * After a pause and resume, the old adapter must stop counting new entries while the adapter
     * built on resume includes the new post.
     */
    @Test fun listsBuiltOnResumeStopListeningOnPause() {
        for (screen in listOf(MainActivity::class.java, ViewAllHomeData::class.java)) {
            val c = Robolectric.buildActivity(screen).setup()
            // Reads the adapter field from whichever of the two screens this pass built.
            fun adapter() = c.get().let { (it as? MainActivity)?.adapter ?: (it as ViewAllHomeData).adapter }!!
            val old = adapter()
            val count = old.itemCount
            c.pause().resume()
            post("typeText", "new", null)
            tick()
            assertEquals(count to count + 1, old.itemCount to adapter().itemCount)
        }
    }

    /**
     * Tapping the album before any moving images exist starts nothing; afterwards only active
     * images are passed, in the order they were written.
     */
    @Test fun albumOpensOnlyOnceActiveImagesArrive() {
        val a = home().first
        val album = a.findViewById<View>(R.id.userAlbum_kbv)
        album.performClick()
        assertNull(shadowOf(a).nextStartedActivity)
        for ((on, url) in listOf(true to "file:///a.png", false to "file:///c.png", true to "file:///b.png"))
            db.child("allMovingImages").push().setValue(MuruliImage(on, 1L, url, ""))
        tick()
        album.performClick()
        val gallery = shadowOf(a).nextStartedActivity
        assertArrayEquals(arrayOf("file:///a.png", "file:///b.png"), gallery.getStringArrayExtra("MediaURLs"))
        assertEquals("Album", gallery.getStringExtra("ActivityTitle"))
    }

    /**
     * The gallery has a large image and a row of thumbnails; tapping a thumbnail shows that
     * picture large, share sends the current picture, and home finishes the screen.
     */
    @Test fun galleryShowsSwitchesSharesAndCloses() {
        val urls = arrayOf(png(40), png(60))
        val a = Robolectric.buildActivity(ScrollGallery::class.java,
            Intent().putExtra("MediaURLs", urls).putExtra("ActivityTitle", "Album")).setup().get()
        assertEquals("Album", a.supportActionBar!!.title)
        val gallery = a.findViewById<ViewGroup>(R.id.scroll_gallery_view)
        val big = gallery.getChildAt(0) as ImageView
        val thumbs = (gallery.getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(2, thumbs.childCount)
        loaded(big, 40)
        // Thumbnails load at width 100 whatever the source width, here 60.
        loaded(thumbs.getChildAt(1) as ImageView, 100)
        thumbs.getChildAt(1).performClick()
        loaded(big, 60)
        shadowOf(a).clickMenuItem(R.id.action_share)
        assertEquals(60, sharedPicture(shared(a)).width)
        shadowOf(a).clickMenuItem(android.R.id.home)
        assertTrue(a.isFinishing)
    }

    /**
     * Without a title extra the gallery is titled "Gallery", and with no pictures share starts no
     * activity.
     */
    @Test fun emptyGalleryIsTitledGalleryAndSharesNothing() {
        val a = Robolectric.buildActivity(ScrollGallery::class.java, Intent().putExtra("MediaURLs", arrayOf<String>())).setup().get()
        assertEquals("Gallery", a.supportActionBar!!.title)
        shadowOf(a).clickMenuItem(R.id.action_share)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun bitmapTransformKeepsTheRatio() {
        val t = BitmapTransform(200, 400)
        fun size(w: Int, h: Int) = t.transform(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)).let { it.width to it.height }
        // Both sizes are expected to shrink by the same factor on each side: 800x400 by a quarter
        // to 200x100, and 300x600 by two thirds to 200x400.
        assertEquals(200 to 100, size(800, 400))
        assertEquals(200 to 400, size(300, 600))
    }

    @Test fun colorHelperGivesAStableColourPerKey() {
        val c = ColorHelper.keyToColor("studio")
        assertEquals(c, ColorHelper.keyToColor("studio"))
        assertNotEquals(c, ColorHelper.keyToColor("muruli"))
        // The colour must be a # followed by six uppercase hex digits.
        assertTrue(c.matches(Regex("#[0-9A-F]{6}")))
    }
}
