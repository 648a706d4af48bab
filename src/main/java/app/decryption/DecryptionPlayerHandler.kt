/*
 * Serves two Flutter method-channel calls that build or tear down an ExoPlayer held by
 * MainActivity. onMethodCall reads a video URL and four optional Base64 key strings, then
 * initializePlayer picks an HLS or a progressive media source whose data source factory gets those
 * keys, prepares the player and stores it in activity.player. Both the dispose call and each new
 * initialization go through activity.disposePlayer, so that activity field is the state shared
 * between calls.
 */
package app.decryption

import android.util.Base64

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.rucdigit.pretzel.MainActivity

import media.decrypt.Base64AesDataSourceFactory
import media.decrypt.EncryptedDataSourceFactory

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DecryptionPlayerHandler(
    private val activity: MainActivity
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initializeDecryptionPlayer" -> {
                // Every argument is read with a safe cast, so a missing or non-string value
                // becomes null instead of throwing.
                val args = call.arguments as? Map<*, *>
                val videoUrl = args?.get("videoUrl") as? String
                val encryptionKey = args?.get("encryptionKey") as? String
                val iv = args?.get("iv") as? String
                val keyEncryptionKey = args?.get("keyEncryptionKey") as? String
                val keyEncryptionIv = args?.get("keyEncryptionIv") as? String

                // Only videoUrl is required; null key strings are passed on as null.
                if (videoUrl != null) {
                    initializePlayer(videoUrl, encryptionKey, iv, keyEncryptionKey, keyEncryptionIv)
                    // Success is sent once the player is built and prepare has been requested, not
                    // when playback actually begins.
                    result.success(true)
                } else {
                    result.error("INVALID_URL", "视频URL不能为空", null)
                }
            }
            "disposeDecryptionPlayer" -> {
                activity.disposePlayer()
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    private fun initializePlayer(
        videoUrl: String,
        encryptionKey: String?,
        iv: String?,
        keyEncryptionKey: String?,
        keyEncryptionIv: String?
    ) {
        // Called first so a player built by an earlier call is handed to disposePlayer before
        // activity.player is overwritten at the end.
        activity.disposePlayer()

        // 检查是否是HLS视频
        val isHlsVideo = videoUrl.lowercase().contains(".m3u8")

        val mediaItem = MediaItem.fromUri(videoUrl)
        val player = ExoPlayer.Builder(activity).build()

        val mediaSource = if (isHlsVideo) {
            // 使用ExoPlayer和自定义解密处理HLS视频
            // 将Base64编码的密钥转换为字节数组
            val keyEncryptionKeyBytes = keyEncryptionKey?.let { Base64.decode(it, Base64.DEFAULT) }
            val keyEncryptionIvBytes = keyEncryptionIv?.let { Base64.decode(it, Base64.DEFAULT) }
            // Base64.decode throws IllegalArgumentException on malformed input, which propagates
            // out of onMethodCall before any result is sent.
            val keyBytes = encryptionKey?.let { Base64.decode(it, Base64.DEFAULT) }
            val ivBytes = iv?.let { Base64.decode(it, Base64.DEFAULT) }

            // 创建EncryptedDataSourceFactory
            val decryptionDataSourceFactory = EncryptedDataSourceFactory(
                activity,
                keyEncryptionKeyBytes,
                keyEncryptionIvBytes,
                keyBytes,
                ivBytes
            )

            val hlsMediaSourceFactory = HlsMediaSource.Factory(decryptionDataSourceFactory)
            hlsMediaSourceFactory.createMediaSource(mediaItem)
        } else {
            // 对于非HLS视频，使用渐进式媒体源和解密数据源
            val upstreamDataSourceFactory = DefaultDataSource.Factory(activity)
            val decryptionDataSourceFactory = Base64AesDataSourceFactory(upstreamDataSourceFactory)
            // Unlike the HLS branch, this factory receives the keys still Base64-encoded as
            // strings.
            decryptionDataSourceFactory.encodedKey = encryptionKey
            decryptionDataSourceFactory.encodedIv = iv
            decryptionDataSourceFactory.encodedKeyEncryptionKey = keyEncryptionKey
            decryptionDataSourceFactory.encodedKeyEncryptionIv = keyEncryptionIv

            val progressiveMediaSourceFactory = ProgressiveMediaSource.Factory(decryptionDataSourceFactory)
            progressiveMediaSourceFactory.createMediaSource(mediaItem)
        }

        // 设置媒体源
        player.setMediaSource(mediaSource)
        player.prepare()
        player.playWhenReady = true

        // Kept on the activity so disposeDecryptionPlayer and the next initialization can reach
        // it.
        activity.player = player
    }
}
