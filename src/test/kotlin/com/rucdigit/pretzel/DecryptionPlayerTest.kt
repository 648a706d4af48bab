package com.rucdigit.pretzel

import android.net.Uri
import android.util.Base64
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import java.io.ByteArrayOutputStream
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import media.decrypt.AesCbcDataSource
import media.decrypt.Base64AesDataSourceFactory
import media.decrypt.EncryptedDataSourceFactory
import media.decrypt.KeyDecryptingDataSource
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecryptionPlayerTest {
    @get:Rule val folder = TemporaryFolder()

    private val contentKey = ByteArray(16) { 1 }
    private val contentIv = ByteArray(16) { 2 }
    private val keyEncryptionKey = ByteArray(16) { 3 }
    private val keyEncryptionIv = ByteArray(16) { 4 }
    private val segmentKey = ByteArray(16) { 5 }
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun aes(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray = Cipher.getInstance("AES/CBC/PKCS5Padding")
        .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }.doFinal(data)

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun media(name: String) = javaClass.getResource("/media/$name")!!.readBytes()

    /** Writes the file and gives its URL. */
    private fun file(name: String, bytes: ByteArray) = "file://" + File(folder.root, name).apply { parentFile!!.mkdirs(); writeBytes(bytes) }.path

    private fun play(url: String, vararg keys: Pair<String, ByteArray>): ExoPlayer {
        assertEquals(listOf(true), activity.call("initializeDecryptionPlayer", mapOf("videoUrl" to url) + keys.map { it.first to b64(it.second) }))
        return activity.player!!.settle()
    }

    private fun assertPlays(player: ExoPlayer) {
        assertNull(player.playerError)
        assertTrue(player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_ENDED)
        assertTrue(player.trackFormats().any { it.sampleMimeType == "video/avc" })
    }

    /** An HLS playlist whose AES-128 key file is encrypted with the key-encryption pair. */
    private fun hls(encrypt: (ByteArray) -> ByteArray): String {
        file("seg.key", aes(segmentKey, keyEncryptionKey, keyEncryptionIv))
        file("seg.ts", encrypt(aes(media("tiny.ts"), segmentKey, contentIv)))
        val playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-KEY:METHOD=AES-128,URI=\"seg.key\",IV=0x02020202020202020202020202020202\n" +
            "#EXTINF:0.2,\nseg.ts\n#EXT-X-ENDLIST\n"
        return file("index.m3u8", encrypt(playlist.toByteArray()))
    }

    @Test fun hlsWithKeyEncryptionPairPlays() {
        assertPlays(play(hls { it }, "keyEncryptionKey" to keyEncryptionKey, "keyEncryptionIv" to keyEncryptionIv))
    }

    @Test fun hlsWithBothPairsPlays() {
        assertPlays(play(hls { aes(it, contentKey, contentIv) }, "encryptionKey" to contentKey, "iv" to contentIv,
            "keyEncryptionKey" to keyEncryptionKey, "keyEncryptionIv" to keyEncryptionIv))
    }

    @Test fun progressiveWithContentPairPlaysAndWithAWrongKeyFails() {
        val url = file("video.mp4", aes(media("tiny.mp4"), contentKey, contentIv))
        assertPlays(play(url, "encryptionKey" to contentKey, "iv" to contentIv))
        assertNotNull(play(url, "encryptionKey" to keyEncryptionKey, "iv" to contentIv).playerError)
    }

    @Test fun missingUrlOrArgumentsThatAreNoMapAreInvalid() {
        assertEquals(listOf("INVALID_URL"), activity.call("initializeDecryptionPlayer", mapOf("iv" to "AAAA")))
        assertEquals(listOf("INVALID_URL"), activity.call("initializeDecryptionPlayer", "file:///a.mp4"))
        assertNull(activity.player)
    }

    @Test fun disposeReleasesThePlayerAndOtherMethodsAreNotImplemented() {
        val player = play(file("video.mp4", media("tiny.mp4")))
        assertEquals(listOf(true), activity.call("disposeDecryptionPlayer", null))
        assertNull(activity.player)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertEquals(listOf("notImplemented"), activity.call("pause", null))
    }

    private fun readAll(source: DataSource, url: String, chunk: Int = 4096): ByteArray {
        source.open(DataSpec(Uri.parse(url)))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(chunk)
        while (true) {
            val read = source.read(buffer, 0, chunk)
            if (read == C.RESULT_END_OF_INPUT) break
            assertTrue(read in 1..chunk)
            out.write(buffer, 0, read)
        }
        source.close()
        return out.toByteArray()
    }

    @Test fun keyRequestsAreMatchedOnTheUrlAndDecryptedWithTheKeyEncryptionPair() {
        val plain = "secret".toByteArray()
        val byKeyPair = aes(plain, keyEncryptionKey, keyEncryptionIv)
        val source = EncryptedDataSourceFactory(activity, keyEncryptionKey, keyEncryptionIv, contentKey, contentIv).createDataSource()
        for (url in listOf(file("conf/a", byKeyPair), file("keys", byKeyPair), file("a.key", byKeyPair), file("b", byKeyPair) + "?x=/key",
                file("a.keys", aes(plain, contentKey, contentIv)))) {
            assertArrayEquals(url, plain, readAll(source, url))
        }
        val upstream = ByteArrayDataSource(byKeyPair)
        val inChunks = object : DataSource by upstream {
            override fun read(buffer: ByteArray, offset: Int, length: Int) = upstream.read(buffer, offset, minOf(length, 5))
        }
        assertArrayEquals(plain, readAll(KeyDecryptingDataSource(inChunks, keyEncryptionKey, keyEncryptionIv), "data:key"))
    }

    @Test fun requestsWhosePairIsMissingPassThroughAndReadsOutsideAnOpenGiveEndOfInput() {
        val raw = "raw bytes".toByteArray()
        val noKeyPair = EncryptedDataSourceFactory(activity, null, keyEncryptionIv, contentKey, contentIv).createDataSource()
        assertEquals(C.RESULT_END_OF_INPUT, noKeyPair.read(ByteArray(4), 0, 4))
        assertArrayEquals(raw, readAll(noKeyPair, file("a.key", raw)))
        assertEquals(C.RESULT_END_OF_INPUT, noKeyPair.read(ByteArray(4), 0, 4))
        val noContentPair = EncryptedDataSourceFactory(activity, keyEncryptionKey, keyEncryptionIv, contentKey, null).createDataSource()
        assertArrayEquals(raw, readAll(noContentPair, file("a.ts", raw)))
    }

    @Test fun contentIsDecryptedAsOneStreamWhateverTheReadSizes() {
        val plain = ByteArray(100) { it.toByte() }
        val url = file("a.ts", aes(plain, contentKey, contentIv))
        val source = AesCbcDataSource(DefaultDataSource.Factory(activity).createDataSource(), contentKey, contentIv)
        assertEquals(C.LENGTH_UNSET.toLong(), source.open(DataSpec(Uri.parse(url))))
        source.close()
        assertArrayEquals(plain, readAll(source, url, chunk = 7))
        assertArrayEquals(plain, readAll(source, url, chunk = 1))
    }

    @Test fun base64FactoryReadsItsSettingsOnEachCallAndKeepsDefaultsWithoutAPair() {
        val plain = "content".toByteArray()
        val url = file("a.mp4", aes(plain, ByteArray(16), ByteArray(16)))
        val factory = Base64AesDataSourceFactory(DefaultDataSource.Factory(activity))
        factory.encodedKey = b64(contentKey)
        val defaults = factory.createDataSource()
        factory.encodedIv = b64(contentIv)
        val withPair = factory.createDataSource()
        assertArrayEquals(plain, readAll(defaults, url))
        assertFalse(runCatching { readAll(withPair, url) }.getOrNull().contentEquals(plain))
    }
}
