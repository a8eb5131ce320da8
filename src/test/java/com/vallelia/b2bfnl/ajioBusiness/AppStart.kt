/*
 * Prints how the app starts rather than asserting anything. It resolves a launcher or VIEW intent
 * to an activity through the package manager and builds that activity with the intent. It then
 * reports the application class, the launched component, the Dart channels opened and the
 * getDeepLink answer.
 */
package com.vallelia.b2bfnl.ajioBusiness

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.flutter.embedding.android.FlutterActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start, kept out of the plain test run (see README): Android makes the application from the
 * manifest, then launches the activity that the launcher, or the VIEW link given as -Dlink, resolves to.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        // orEmpty turns an absent -Dlink into the empty string, which selects the launcher intent.
        val link = System.getProperty("link").orEmpty()
        val intent = if (link.isEmpty()) application.packageManager.getLaunchIntentForPackage(application.packageName)!!
            else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(application.packageName)
        val component = intent.resolveActivity(application.packageManager)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(component.className) as Class<out Activity>
        // The cast needs the resolved activity to be a FlutterActivity, since its engine's Dart
        // executor is read next.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get() as FlutterActivity
        val dart = activity.flutterEngine!!.dartExecutor
        println("application: ${application.javaClass.name}")
        println("launched: ${component.className} with $intent")
        println("channels: ${dart.channels.joinToString()}")
        println("getDeepLink: \"${dart.send("flutter_deeplink_channel", "getDeepLink").value}\"")
    }
}
