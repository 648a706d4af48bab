package com.rucdigit.pretzel

import com.google.android.exoplayer2.Format
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start command: plays the Dart side against MainActivity with the -D properties videoUrl,
 * encryptionKey, iv, keyEncryptionKey and keyEncryptionIv (Base64), and prints what the player did.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerExample {
    @Test fun play() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val arguments = listOf("videoUrl", "encryptionKey", "iv", "keyEncryptionKey", "keyEncryptionIv")
            .mapNotNull { name -> System.getProperty(name)?.let { name to it } }.toMap()
        println("initializeDecryptionPlayer: " + activity.call("initializeDecryptionPlayer", arguments))
        activity.player?.settle()?.let { player ->
            println("playback state: " + listOf("IDLE", "BUFFERING", "READY", "ENDED")[player.playbackState - 1])
            println("tracks: " + player.trackFormats().map { Format.toLogString(it) })
            println("player error: " + player.playerError?.let { it.errorCodeName + ": " + it.cause })
        }
        println("disposeDecryptionPlayer: " + activity.call("disposeDecryptionPlayer", null))
    }
}
