package com.vallelia.b2bfnl.ajioBusiness

import android.content.Intent
import io.flutter.embedding.engine.dart.DartExecutor
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Launches MainActivity as Android does, with intent or a plain launcher intent. */
fun launchMainActivity(intent: Intent? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

/** The Dart side of the activity's engine. */
val MainActivity.dart: DartExecutor get() = flutterEngine!!.dartExecutor

const val CHANNEL_PREFIX = "com.vallelia.b2bfnl.ajiobusiness/"
