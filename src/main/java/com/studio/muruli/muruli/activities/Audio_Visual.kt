/*
 * Shows the audio-visual production screen with its toolbar as the action bar, titled from a
 * string resource, with the up arrow shown.
 */
package com.studio.muruli.muruli.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.studio.muruli.muruli.R

class Audio_Visual : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_visual)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // setSupportActionBar must run first; before it supportActionBar is null and both safe
        // calls would silently do nothing.
        supportActionBar?.title = getString(R.string.av_production)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
