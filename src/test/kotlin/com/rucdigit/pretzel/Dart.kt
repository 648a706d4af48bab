package com.rucdigit.pretzel

import android.os.Looper
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Dart side: records each reply (its value, error code or "notImplemented") and each call
 * it gets (its method and arguments).
 */
class Calls : ArrayList<Any?>(), MethodChannel.Result, MethodChannel.MethodCallHandler {
    override fun success(result: Any?) { add(result) }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { add(errorCode) }
    override fun notImplemented() { add("notImplemented") }
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) { add(listOf(call.method, call.arguments)) }
}

fun MainActivity.call(method: String, arguments: Any?) = Calls().also {
    MethodChannel(flutterEngine!!.dartExecutor.binaryMessenger, MainActivity.CHANNEL).invokeMethod(method, arguments, it)
}

/** Runs the main looper in small steps, up to a minute of player time, until the player settles. */
fun ExoPlayer.settle(): ExoPlayer {
    for (step in 0 until 6000) {
        if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED || playerError != null) break
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(1)
    }
    return this
}

fun ExoPlayer.trackFormats() = currentTracks.groups.flatMap { group -> (0 until group.length).map { group.getTrackFormat(it) } }
