/*
 * Shows a full-screen logo for 3.5 seconds, then opens MainActivity and finishes itself so Back
 * does not return here. onCreate builds the handler and runnable, onResume schedules the runnable
 * and onPause cancels it, so the wait starts over each time the screen comes back to the front.
 */
package com.studio.muruli.muruli.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import butterknife.ButterKnife
import com.studio.muruli.muruli.R

class SplashScreen : AppCompatActivity() {

    companion object {
        private val SPLASH_SCREEN_DURATION = 3500L // 3.5 seconds
    }

    private var handler: Handler? = null
    private var runnable: Runnable? = null

    override fun onResume() {
        super.onResume()
        // handler and runnable are set in onCreate, which runs before onResume.
        handler!!.postDelayed(runnable, SPLASH_SCREEN_DURATION)
    }

    override fun onPause() {
        super.onPause()
        // Leaving during the wait therefore never opens MainActivity in the background.
        handler!!.removeCallbacks(runnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.splash_activity)

        ButterKnife.bind(this)
        val logoImageView = findViewById<ImageView>(R.id.murali_logo_iv)

        handler = Handler()
        runnable = Runnable {
            startActivity(Intent(this@SplashScreen, MainActivity::class.java))
            finish()
        }
    }
}
