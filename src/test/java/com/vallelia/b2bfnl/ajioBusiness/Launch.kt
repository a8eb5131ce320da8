/*
 * Shared helpers for the Robolectric tests. They launch MainActivity through its full lifecycle,
 * reach its engine's Dart side, poll for CleverTap's background work and reset CleverTap's
 * process-wide state, which a test must do before launching.
 */
package com.vallelia.b2bfnl.ajioBusiness

import android.content.Intent
import android.os.Looper.getMainLooper
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import io.flutter.embedding.engine.dart.DartExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Launches MainActivity as Android does, with intent or a plain launcher intent. */
fun launchMainActivity(intent: Intent? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

/** The Dart side of the activity's engine. */
val MainActivity.dart: DartExecutor get() = flutterEngine!!.dartExecutor

/**
 * Tests append a channel's own name to this prefix.
 */
const val CHANNEL_PREFIX = "com.vallelia.b2bfnl.ajiobusiness/"

/** The CleverTap account in the manifest. */
const val CLEVERTAP_ACCOUNT = "TEST-000-000-0000"

/** CleverTap works on its own threads: runs the main looper until check holds, up to tries tenths of a second. */
fun awaitCleverTap(tries: Int = 50, check: () -> Boolean): Boolean {
    // With the default 50 tries, this waits about five seconds before the final check.
    repeat(tries) {
        // Idling first runs work posted to the main thread, such as results handed back from
        // CleverTap's threads.
        shadowOf(getMainLooper()).idle()
        if (check()) return true
        Thread.sleep(100)
    }
    // One last check after the final sleep, so a change during that last tenth still counts.
    return check()
}

/**
 * CleverTap keeps its instances, and the activity callbacks of the first test's application, for
 * the whole process: this test's application gets its own of both.
 */
fun freshCleverTap() {
    CleverTapAPI.setInstances(null)
    // Clearing the flag is what lets register add the callbacks again.
    ActivityLifecycleCallback.registered = false
    ActivityLifecycleCallback.register(RuntimeEnvironment.getApplication())
}
