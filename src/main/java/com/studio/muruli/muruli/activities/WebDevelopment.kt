/*
 * Shows the web development screen with its toolbar as the action bar, titled from a string
 * resource, with the up arrow shown.
 */
package com.studio.muruli.muruli.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.studio.muruli.muruli.R

class WebDevelopment : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_development)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Relies on the preceding setSupportActionBar call; without it supportActionBar stays null
        // and the title and up arrow are skipped.
        supportActionBar?.title = getString(R.string.web_development)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
