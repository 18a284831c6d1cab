/*
 * Robolectric tests that drive the admin side from start to end. They cover phone sign-in with an
 * SMS code read back from the log, text, video-link and cropped-image posts through the admin
 * dialogs, denied permissions, and switching feed entries off. Every test starts from
 * freshBackend(), signs in through the real screens and then works on the AdminActivity opened
 * from SignInActivity's own intent. Results are checked in the database through db(), in
 * notifications, and in the feed RecyclerView after a forced layout.
 */
package com.studio.muruli.muruli

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.karumi.dexter.DexterActivity
import com.studio.muruli.muruli.activities.MainActivity
import com.studio.muruli.muruli.activities.ViewAllHomeData
import com.studio.muruli.muruli.admin.AdminActivity
import com.studio.muruli.muruli.admin.SignInActivity
import com.studio.muruli.muruli.dbDetails.MuruliShareMedia
import com.studio.muruli.muruli.firebase.FBStorage
import com.yalantis.ucrop.UCrop
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdminTest {
    /**
     * The number used for sign-in; the resend test expects it inside each logged SMS message.
     */
    private val number = "+4912345678"

    /**
     * Runs before each test, so each one starts from freshBackend() rather than from the previous
     * test's data or sign-in.
     */
    @Before fun setUp() = freshBackend()

    /**
     * Each sent code is logged under the PhoneAuthProvider tag as text ending in the six-character
     * code, so the code is the last six characters of the newest message.
     */
    private fun sms() = ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg.takeLast(6)
    /**
     * Every click is followed by idle(), so the assertions that come after it see the click's
     * follow-up work.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.field(id: Int): EditText = findViewById(id)
    /**
     * setup() takes the activity through create, start and resume; passing the Intent captured
     * from an earlier activity repeats the real navigation, extras included.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(c, i).setup().get().also { idle() }

    /**
     * The default argument is the valid number; the invalid-number test passes its own inputs
     * through the same path.
     */
    private fun askCode(phone: String = number) = open(SignInActivity::class.java).apply {
        field(R.id.phone_no).setText(phone); click(R.id.verify_btn)
    }

    private fun SignInActivity.enterCode(code: String) { field(R.id.otp).setText(code); click(R.id.verify_btn) }

    /**
     * Requests a code, enters the one just logged, then opens AdminActivity with the exact intent
     * SignInActivity started.
     */
    private fun signIn(): AdminActivity {
        val s = askCode().apply { enterCode(sms()) }
        return open(AdminActivity::class.java, shadowOf(s).nextStartedActivity)
    }

    /**
     * Reads a database path once and returns its children keyed by shareText. A missing or non-map
     * value gives an empty map, and two entries with the same text collapse into one, so each test
     * uses distinct texts.
     */
    private fun db(path: String): Map<*, *> {
        var value: Any? = null
        val l = object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { value = s.value }
            override fun onCancelled(e: DatabaseError?) {}
        }
        // The listener is removed after idle(), so value holds the data as it was then and later
        // writes cannot change it.
        FirebaseDatabase.getInstance().reference.child(path).run { addValueEventListener(l); idle(); removeEventListener(l) }
        return (value as? Map<*, *>)?.values?.associate { (it as Map<*, *>)["shareText"] to it } ?: emptyMap<Any, Any>()
    }

    /**
     * Opens the dialog behind an admin button, fills it, and presses okay. It returns the dialog
     * so callers can read field errors or isShowing. A null url leaves the video field untouched.
     */
    private fun post(admin: AdminActivity, button: Int, text: String, by: String, url: String? = null) =
        admin.run { click(button); ShadowDialog.getLatestDialog() }.apply {
            findViewById<EditText>(R.id.text_to_share).setText(text)
            findViewById<EditText>(R.id.uploaded_by).setText(by)
            url?.let { findViewById<EditText>(R.id.video_url).setText(it) }
            findViewById<View>(R.id.btn_okay).performClick(); idle()
        }

    /**
     * Measures with an unspecified spec and lays out into a fixed 1000x5000 box, so the
     * RecyclerView creates its child rows before childCount and getChildAt are read.
     */
    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1000, 5000) }
    private fun feed() = open(MainActivity::class.java).list()

    /**
     * Sets both permissions on the application shadow; it must run before the click that checks
     * them.
     */
    private fun permissions(grant: Boolean) = shadowOf(RuntimeEnvironment.getApplication()).run {
        if (grant) grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA) else denyPermissions(WRITE_EXTERNAL_STORAGE, CAMERA)
    }

    /** Picks a picture in the picker, checks it goes to uCrop, and hands back uCrop's result; returns the stored entry. */
    private fun pickCropAndUpload(admin: AdminActivity, path: String): Map<*, *> {
        // Points the storage directory at store, so the stored file can be checked to lie under
        // store/media/.
        val store = File(admin.cacheDir, "store").also { System.setProperty("firebase.storage.dir", it.path) }
        val sheet = admin.supportFragmentManager.findFragmentByTag("TedBottomPicker")!!.view as ViewGroup
        // Clicks the sheet's second child, the option that must start a GET_CONTENT picker, as the
        // next assertion checks.
        sheet.getChildAt(1).performClick(); idle()
        val pick = shadowOf(admin).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val src = File(admin.cacheDir, "picked.png")
        src.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivering the picker's result should make the activity start uCrop with the picked file
        // as its input.
        shadowOf(admin).receiveResult(pick, RESULT_OK, Intent().setData(Uri.fromFile(src))); idle()
        val crop = shadowOf(admin).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        assertEquals(Uri.fromFile(src), crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI))
        val out = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // uCrop does not run under the test, so the picked file is copied to the crop's output Uri
        // before the crop result is delivered.
        src.copyTo(File(out.path!!))
        shadowOf(admin).receiveResult(crop.intent, RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
        // The upload finishes asynchronously, so the test polls until the entry appears rather
        // than reading the database once.
        waitUntil { db(path).isNotEmpty() }
        val entry = db(path).values.single() as Map<*, *>
        val stored = File(Uri.parse(entry["mediaURL"] as String).path!!)
        assertTrue(stored.path.startsWith(store.path + "/media/"))
        // The stored bytes differ from the picked PNG, which shows the picture was re-encoded
        // before it was stored.
        assertFalse(stored.readBytes().contentEquals(src.readBytes()))
        // Exactly one notification is expected, and it must carry the upload_success text.
        val note = shadowOf(admin.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(admin.getString(R.string.upload_success), shadowOf(note).contentText)
        assertEquals(true, entry["active"])
        return entry
    }

    @Test fun signInGoesFromNumberToCodeToAdmin() {
        val screen = askCode()
        assertEquals(View.VISIBLE, screen.field(R.id.otp).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.resend_otp).visibility)
        screen.enterCode(sms())
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals(number, user.phoneNumber)
        // A successful sign-in must fill MuruliConstants with the user, the auth instance and
        // every storage and database reference the admin screens use.
        with(MuruliConstants) {
            assertTrue(signedIn); assertSame(user, this.user); assertEquals(user.uid, mUid)
            assertSame(FirebaseAuth.getInstance(), mauth)
            assertEquals("/media", mediaStorageRef!!.path); assertEquals("/", rootStorageRef!!.path)
            assertEquals(FirebaseDatabase.getInstance().reference, rootDbRef)
            assertEquals("allMedias", allMediaRef!!.key); assertEquals("allMovingImages", allMovingImageRef!!.key)
        }
        assertEquals(AdminActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // After forwarding to AdminActivity, the sign-in screen finishes, so going back does not
        // return to it.
        assertTrue(screen.isFinishing)
    }

    @Test fun emptyOrMalformedNumberIsInvalid() {
        // Both an empty number and one with letters are refused, and no code is sent for either.
        for (phone in listOf("", "12ab")) {
            val screen = askCode(phone)
            assertEquals("Invalid phone number.", screen.field(R.id.phone_no).error)
            assertEquals(View.INVISIBLE, screen.field(R.id.otp).visibility)
        }
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty())
    }

    @Test fun emptyOrWrongCodeIsRefusedThenANewCodeSignsIn() {
        val screen = askCode()
        screen.enterCode("")
        assertEquals("Cannot be empty.", screen.field(R.id.otp).error)
        // Picks a code sure to differ from the one sent, so the wrong-code branch is reached.
        screen.enterCode(if (sms() == "000000") "111111" else "000000")
        assertEquals("Invalid code.", screen.field(R.id.otp).error)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // the press after a refused code asks for a new one, and that code signs in
        screen.enterCode(sms())
        assertFalse(MuruliConstants.signedIn)
        // Two logged messages: the first code and its replacement.
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthProvider").size)
        screen.enterCode(sms())
        assertTrue(MuruliConstants.signedIn)
    }

    @Test fun resendSendsANewCodeForTheSameNumber() {
        val screen = askCode()
        screen.click(R.id.resend_otp)
        // Resend hides the code field again until verify is pressed once more, and that press
        // sends the second code.
        assertEquals(View.INVISIBLE, screen.field(R.id.otp).visibility)
        screen.click(R.id.verify_btn)
        val logs = ShadowLog.getLogsForTag("PhoneAuthProvider").map { it.msg.dropLast(6) }
        // Both messages go to the same number and differ only in their last six characters, the
        // codes.
        assertEquals(listOf("SMS to $number: your code is ", "SMS to $number: your code is "), logs)
        assertEquals(View.VISIBLE, screen.field(R.id.otp).visibility)
        screen.enterCode(sms())
        assertTrue(MuruliConstants.signedIn)
    }

    // Also covers the signed-in start
    @Test fun signOutEndsTheSessionAndSignInAsksAgain() {
        val admin = signIn()
        val again = open(SignInActivity::class.java)
        // While signed in, opening the sign-in screen forwards straight to AdminActivity.
        assertEquals(AdminActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        admin.click(R.id.sign_out)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(MuruliConstants.signedIn)
        assertTrue(admin.isFinishing)
        val fresh = open(SignInActivity::class.java)
        assertNull(shadowOf(fresh).nextStartedActivity)
        // After sign-out, the sign-in screen starts nothing and accepts a number again.
        assertTrue(fresh.field(R.id.phone_no).isEnabled && !fresh.isFinishing)
    }

    @Test fun textAndVideoPostsReachTheFeed() {
        val admin = signIn()
        // A valid text post closes its dialog.
        assertFalse(post(admin, R.id.text_update, "Hello", "Ann").isShowing)
        post(admin, R.id.video_link_update, "Watch", "Bob", "https://youtu.be/watch?v=abc")
        val posts = db("allMedias")
        assertEquals(2, posts.size)
        // Each tuple is text, stored type, uploader and URL; they are compared as one list per
        // entry so a mismatch shows every field.
        for ((text, type, by, url) in listOf(listOf("Hello", "typeText", "Ann", ""), listOf("Watch", "typeVtUrl", "Bob", "https://youtu.be/watch?v=abc"))) {
            val p = posts[text] as Map<*, *>
            assertEquals(listOf(true, type, by, url), listOf(p["active"], p["mediaType"], p["uploaderUid"], p["mediaURL"]))
            assertTrue(p["createdOn"] as Long > 0)
        }
        val rows = feed()
        assertEquals(2, rows.childCount)
        val texts = (0 until 2).map { rows.getChildAt(it).findViewById<TextView>(R.id.info_text).text.toString() }.sorted()
        // The video row shows its text followed by its URL; the texts are sorted because this test
        // does not check row order.
        assertEquals(listOf("Hello", "Watch https://youtu.be/watch?v=abc"), texts)
    }

    @Test fun postDialogRefusesEmptyFields() {
        val admin = signIn()
        val text = post(admin, R.id.text_update, "", "Ann")
        assertEquals("Share some text", text.findViewById<EditText>(R.id.text_to_share).error)
        // The video URL field is hidden for text posts.
        assertEquals(View.GONE, text.findViewById<View>(R.id.video_url).visibility)
        assertEquals("Fill it with the uploader name", post(admin, R.id.text_update, "Hi", "").findViewById<EditText>(R.id.uploaded_by).error)
        val video = post(admin, R.id.video_link_update, "Hi", "Ann", "")
        assertEquals("Enter the video url", video.findViewById<EditText>(R.id.video_url).error)
        // A refused post keeps its dialog open, and none of the three refused posts writes to the
        // database.
        assertTrue(video.isShowing)
        assertTrue(db("allMedias").isEmpty())
    }

    @Test fun homeImageIsCroppedUploadedAndShownInTheFeed() {
        val admin = signIn()
        permissions(true)
        // A valid image post closes the dialog and opens the picker sheet that pickCropAndUpload
        // then uses.
        post(admin, R.id.choose_image, "Pic", "Ann")
        val entry = pickCropAndUpload(admin, "allMedias")
        assertEquals(listOf("typeImage", "Ann"), listOf(entry["mediaType"], entry["uploaderUid"]))
        val picture = feed().getChildAt(0).findViewById<android.widget.ImageView>(R.id.image_view)
        // Polls until Picasso has set its own drawable on the first row's image view.
        waitUntil { picture.drawable.javaClass.simpleName == "PicassoDrawable" }
    }

    @Test fun movingImageGoesToTheAlbum() {
        val admin = signIn()
        permissions(true)
        admin.click(R.id.upload_image_forMoving)
        val url = pickCropAndUpload(admin, "allMovingImages")["mediaURL"]
        // A moving image is written only under allMovingImages and never shows up in the feed.
        assertTrue(db("allMedias").isEmpty())
        val home = open(MainActivity::class.java)
        home.click(R.id.userAlbum_kbv)
        // Tapping the home album opens a screen whose MediaURLs extra holds exactly the uploaded
        // picture's URL.
        assertEquals(listOf(url), shadowOf(home).nextStartedActivity.getStringArrayExtra("MediaURLs")!!.toList())
    }

    @Test fun uploadWithNoPictureReportsAFailure() {
        val admin = signIn()
        // Runs the storage task directly, with an empty MuruliShareMedia and no picked picture, to
        // reach its failure path.
        FBStorage(admin, "media/none", true, MuruliShareMedia()).execute()
        val notes = shadowOf(admin.getSystemService(NotificationManager::class.java))
        waitUntil { notes.allNotifications.isNotEmpty() }
        assertEquals(admin.getString(R.string.upload_failed), shadowOf(notes.allNotifications.single()).contentText)
        // A failed upload reports upload_failed in its only notification and writes no feed entry.
        assertTrue(db("allMedias").isEmpty())
    }

    @Test fun deniedPermissionsShowTheToastAndNoPicker() {
        val admin = signIn()
        permissions(false)
        admin.click(R.id.upload_image_forMoving)
        val dexter = open(DexterActivity::class.java, shadowOf(admin).nextStartedActivity)
        val ask = shadowOf(dexter).lastRequestedPermission
        // Answers Dexter's request with -1, PERMISSION_DENIED, for each requested permission.
        dexter.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { -1 }); idle()
        assertEquals("Enable Camera / Storage permissions to update image ", ShadowToast.getTextOfLatestToast())
        // With permissions denied, a toast is shown instead of the picker sheet.
        assertNull(admin.supportFragmentManager.findFragmentByTag("TedBottomPicker"))
        assertTrue(dexter.isFinishing)
    }

    @Test fun manageUpdatesListsAllAndSwitchingOffHidesFromTheFeed() {
        val admin = signIn()
        for ((text, active) in listOf("A" to true, "B" to true, "C" to false))
            // Seeds two active entries and one inactive one straight into the database, without
            // going through the dialog.
            MuruliConstants.allMediaRef!!.push().setValue(MuruliShareMedia(active, text, "typeText", "", 1L, "Ann"))
        admin.click(R.id.disable_past_upadte)
        val list = open(ViewAllHomeData::class.java, shadowOf(admin).nextStartedActivity).list()
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.text_tv).text.toString() }
        val switches = rows.mapValues { it.value.findViewById<CompoundButton>(R.id.status_switch) }
        // The manage list shows every entry, inactive ones included, with each switch matching the
        // stored active flag.
        assertEquals(mapOf("A" to true, "B" to true, "C" to false), switches.mapValues { it.value.isChecked })
        switches["A"]!!.performClick(); idle()
        // Clicking A's switch writes active false for A only.
        assertEquals(mapOf("A" to false, "B" to true, "C" to false), db("allMedias").mapValues { (it.value as Map<*, *>)["active"] })
        val shown = feed()
        assertEquals(1, shown.childCount)
        // The feed keeps only active entries, so after A is switched off only B is left.
        assertEquals("B", shown.getChildAt(0).findViewById<TextView>(R.id.info_text).text.toString())
    }
}
