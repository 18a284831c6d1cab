/*
 * Shows an about screen with four social icons, each opening a fixed web page through an
 * ACTION_VIEW intent. onCreate sets up the toolbar, then binds each icon's click to performAction
 * with its own enum value. performAction maps that value to an address and hands it to whatever
 * installed app can view it. The lifecycle overrides only call through to the superclass.
 */
package com.studio.muruli.muruli.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import com.studio.muruli.muruli.R

class AboutUs : AppCompatActivity() {

    /**
     * One value per icon; performAction's when chooses the address from this value.
     */
    enum class SOCIAL_LINK {
        FACEBOOK, YOUTUBE, TWITTER, INSTAGRAM
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_us)
        // Must follow setContentView, because initToolBar looks up the toolbar inside the layout
        // inflated there.
        initToolBar()

        findViewById<AppCompatImageView>(R.id.dash_facebook)
                .setOnClickListener {performAction(SOCIAL_LINK.FACEBOOK)}
        findViewById<AppCompatImageView>(R.id.dash_instagram)
                .setOnClickListener {performAction(SOCIAL_LINK.INSTAGRAM)}
        findViewById<AppCompatImageView>(R.id.dash_twitter)
                .setOnClickListener {performAction(SOCIAL_LINK.TWITTER)}
        findViewById<AppCompatImageView>(R.id.dash_youtube)
                .setOnClickListener {performAction(SOCIAL_LINK.YOUTUBE)}
    }

    /**
     * Builds the address from the enum, e.g. INSTAGRAM selects the Instagram profile address, and
     * starts a view intent for it.
     */
    fun performAction(data: SOCIAL_LINK) {
        var url=""
        when (data) {
            SOCIAL_LINK.FACEBOOK  -> url = "https://www.facebook.com/example-studio/"
            SOCIAL_LINK.INSTAGRAM -> url = "https://www.instagram.com/examplestudio/"
            SOCIAL_LINK.TWITTER   -> url = "https://twitter.com/examplestudio/"
            SOCIAL_LINK.YOUTUBE   -> url = "https://www.youtube.com/channel/UC0000000000000000000000"
            else -> {}
        }
        // If no app can open the address, startActivity throws ActivityNotFoundException; it is
        // caught and printed so the screen stays open.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun initToolBar() {
        // Makes the layout's Toolbar the action bar, so the title and up arrow set next apply to
        // it.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = getString(R.string.about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

}
