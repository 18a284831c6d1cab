package com.studio.muruli.muruli

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs what is posted to the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Idles the main thread until the condition holds, for work that background threads finish. The
 * clock moves on too, since Picasso's dispatcher batches its results after a delay.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Empties the database stand-in, signs out and drops Picasso's instance, which holds the last test's context. */
fun freshBackend() {
    FirebaseDatabase.getInstance().reference.setValue(null)
    FirebaseAuth.getInstance().signOut()
    MuruliConstants.signedIn = false
    Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    idle()
}
