package com.studio.muruli.muruli

import android.content.Intent
import android.net.Uri
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import com.flaviofaria.kenburnsview.KenBurnsView
import com.studio.muruli.muruli.activities.AboutUs
import com.studio.muruli.muruli.activities.Audio_Visual
import com.studio.muruli.muruli.activities.HelpActivity
import com.studio.muruli.muruli.activities.MainActivity
import com.studio.muruli.muruli.activities.WebDevelopment
import com.studio.muruli.muruli.deeplink.DeepLinkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NavTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        freshBackend()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun pick(id: Int) {
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    @Test
    fun drawerItemsOpenTheirScreensWithTitlePictureAndText() {
        val pages = mapOf(R.id.nav_app_web_dev to Triple(WebDevelopment::class.java, R.string.web_development, R.string.web_development_text),
                R.id.nav_av_production to Triple(Audio_Visual::class.java, R.string.av_production, R.string.av_production_text),
                R.id.nav_about to Triple(AboutUs::class.java, R.string.about, 0),
                R.id.nav_help to Triple(HelpActivity::class.java, R.string.help, R.string.help_text))
        for ((item, page) in pages) {
            pick(item)
            val started = shadowOf(main).nextStartedActivity
            assertEquals(page.first.name, started.component!!.className)
            assertFalse(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
            val screen = Robolectric.buildActivity(page.first as Class<out AppCompatActivity>, started).setup().get()
            assertEquals(main.getString(page.second), screen.supportActionBar!!.title)
            if (page.third != 0) {
                val texts = ArrayList<android.view.View>()
                screen.window.decorView.findViewsWithText(texts, main.getString(page.third), 1)
                assertEquals(1, texts.size)
            }
            // up: the arrow is shown and leads to the home screen (Robolectric does not run navigateUpTo)
            assertTrue(screen.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
            assertEquals(MainActivity::class.java.name, screen.supportParentActivityIntent!!.component!!.className)
        }
    }

    @Test
    fun homeKeepsTheHomeScreenAndFocusesTheAlbum() {
        pick(R.id.nav_home)
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(main.findViewById<KenBurnsView>(R.id.userAlbum_kbv).isFocused)
    }

    @Test
    fun shareBuildsOneShortLinkOnTheLinkDomain() {
        pick(R.id.nav_share)
        val wait = ShadowDialog.getLatestDialog()
        idle()
        val first = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, first.action)
        val send = first.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.matches(Regex(Regex.escape(main.getString(R.string.catch_up)) + " https://" +
                Regex.escape(main.getString(R.string.dynamic_link)) + "/\\w+")))
        assertFalse(wait.isShowing)
        pick(R.id.nav_share)
        assertEquals(text, shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aboutUsIconsOpenTheirProfiles() {
        val about = Robolectric.buildActivity(AboutUs::class.java).setup().get()
        val links = mapOf(R.id.dash_facebook to "https://www.facebook.com/example-studio/",
                R.id.dash_instagram to "https://www.instagram.com/examplestudio/",
                R.id.dash_twitter to "https://twitter.com/examplestudio/",
                R.id.dash_youtube to "https://www.youtube.com/channel/UC0000000000000000000000")
        for ((icon, url) in links) {
            assertTrue(about.findViewById<ImageView>(icon).performClick())
            val view = shadowOf(about).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(url, view.dataString)
        }
    }

    @Test
    fun deepLinksResolveToDeepLinkActivityWhichFinishes() {
        val pm = RuntimeEnvironment.getApplication().packageManager
        for (link in listOf("app://photogallery/album/1", "https://photogallery.example/a", "http://photogallery.example/b")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            assertEquals(link, DeepLinkActivity::class.java.name, pm.resolveActivity(intent, 0)?.activityInfo?.name)
            assertTrue(Robolectric.buildActivity(DeepLinkActivity::class.java, intent).setup().get().isFinishing)
        }
        assertNull(pm.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/a")), 0))
    }
}
