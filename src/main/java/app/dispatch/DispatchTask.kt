/*
 * Runs one deferred action, chosen by the integer kind code, on the given target with one
 * argument. run() casts target and argument to the types that code expects, so a mismatched
 * pairing fails with ClassCastException only when the task runs. The actions include acquiring a
 * session for a pending request, applying a seek index to a progressive source and reporting its
 * duration, seekability and live state, forwarding video size, format and disabled events to the
 * player, and swapping a texture holder's output surface. Codes 0 to 12 have their own branches,
 * and any other value falls to the constraint-list branch.
 */
package app.dispatch

import analytics.AnalyticsCollector
import analytics.EventTime
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.view.Surface
import androidx.media3.common.Format
import background.WorkStopper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.video.VideoSize
import events.EventCallback
import extractor.SeekIndex
import extractor.UnseekableIndex
import fonts.EmojiCompatCallback
import io.flutter.plugins.webviewflutter.JavaScriptChannel
import legacyextractor.LegacySeekIndex
import legacyextractor.LegacyUnseekableIndex
import legacysource.LegacyMediaPeriod
import legacysource.LegacySourceListener
import player.PlayerComponentListener
import player.VideoSizeEvent
import source.PeriodSeekMap
import source.SourceInfoListener
import source.SourceTimeline
import spherical.TextureSurfaceHolder
import tracking.StateTracker
import util.Checks
import video.FrameListener
import video.FrameProcessor
import video.VideoEventDispatcher

/**
 * Runnable that performs one of several deferred actions, selected by [kind],
 * on [target] with a single [argument].
 */
class DispatchTask(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {
    /**
     * Fixes the kind to 8, so the task runs the video input format branch; reuseEvaluation is not
     * kept.
     */
    constructor(target: VideoEventDispatcher?, argument: Format?, reuseEvaluation: DecoderReuseEvaluation?) : this(8, target, argument)

    override fun run() {
        when (kind) {
            0 -> (target as SessionRequest).run {
                val sessionManager = manager
                // A session is acquired only while the manager's prepare count is non-zero and the
                // request is not released; otherwise the task does nothing. The non-null assertion
                // throws if no playback looper is set.
                if (sessionManager.prepareCount != 0 && !released) {
                    val looper = sessionManager.playbackLooper!!
                    session = sessionManager.acquireSession(looper, eventDispatcher, argument as Format?, false)
                    sessionManager.requests.add(this)
                }
            }
            1 -> (target as androidx.media3.exoplayer.hls.playlist.b_2.a_2).run {
                D = false
                b(argument as Uri?)
            }
            2 -> JavaScriptChannel.a(target as JavaScriptChannel?, argument as String?)
            3 -> (target as SourceTimeline).run {
                val seekIndex = argument as SeekIndex
                // When ICY headers are present, the index is replaced by an unseekable one with
                // unset duration.
                seekMap = if (icyHeaders == null) seekIndex else UnseekableIndex(C.TIME_UNSET)
                // An index with no duration, on a source that already has one, is wrapped in
                // PeriodSeekMap; for example, an index duration of TIME_UNSET with durationUs
                // 10_000_000 gets wrapped.
                if (seekIndex.durationUs() == C.TIME_UNSET && durationUs != C.TIME_UNSET) {
                    seekMap = PeriodSeekMap(this, seekMap)
                }
                durationUs = seekMap.durationUs()
                // Live only when the length is unknown and the index has no duration; that case
                // selects DATA_TYPE_MEDIA_PROGRESSIVE_LIVE. The listener receives seekability from
                // the original index, not from seekMap.
                live = !lengthKnown && seekIndex.durationUs() == C.TIME_UNSET
                dataType = if (live) C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE else C.DATA_TYPE_MEDIA
                (listener as SourceInfoListener).onSourceInfoRefreshed(durationUs, seekIndex.isSeekable(), live)
                // The prepared flag keeps finishPrepare to the first index delivered.
                if (!prepared) {
                    finishPrepare()
                }
            }
            4 -> (target as LegacyMediaPeriod).run {
                val seekIndex = argument as LegacySeekIndex
                seekMap = if (icyHeaders == null) seekIndex else LegacyUnseekableIndex(C.TIME_UNSET)
                // Unlike kind 3, there is no PeriodSeekMap wrapping, so an index without a
                // duration leaves durationUs at TIME_UNSET.
                durationUs = seekIndex.durationUs()
                live = !lengthKnown && seekIndex.durationUs() == C.TIME_UNSET
                dataType = if (live) C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE else C.DATA_TYPE_MEDIA
                (listener as LegacySourceListener).onSourceInfoRefreshed(durationUs, seekIndex.isSeekable(), live)
                if (!prepared) {
                    finishPrepare()
                }
            }
            5 -> (target as EmojiCompatCallback).onTypefaceLoaded(argument as Typeface?)
            6 -> {
                val processor = target as FrameProcessor
                Checks.verify(processor.state)
                (argument as FrameListener).onFrame()
            }
            7 -> (target as VideoEventDispatcher).run {
                val componentListener = listener as PlayerComponentListener
                // The new size is wrapped in a VideoSizeEvent and sent to the player's listener
                // set as EVENT_VIDEO_SIZE_CHANGED.
                componentListener.player.listeners.send(Player.EVENT_VIDEO_SIZE_CHANGED, VideoSizeEvent(argument as VideoSize?))
            }
            8 -> (target as VideoEventDispatcher).run {
                val player = (listener as PlayerComponentListener).player
                // The format is stored on the player before the analytics event, which is stamped
                // with the reading event time.
                player.videoFormat = argument as Format?
                val collector = player.analytics as AnalyticsCollector
                collector.sendEvent(collector.readingEventTime(), AnalyticsListener.EVENT_VIDEO_INPUT_FORMAT_CHANGED, androidx.core.view.i_2(27))
            }
            9 -> (target as VideoEventDispatcher).run {
                val decoderCounters = argument as DecoderCounters
                // The empty block takes and releases the counters' monitor, so this waits for any
                // thread holding that lock before the counters are reported.
                synchronized(decoderCounters) { }
                val player = (listener as PlayerComponentListener).player
                val collector = player.analytics as AnalyticsCollector
                // Stamped with the playing period's event time, unlike kind 8, which uses the
                // reading time.
                val eventTime: EventTime = collector.eventTimeFor(collector.periodTracker.playingPeriod)
                collector.sendEvent(eventTime, AnalyticsListener.EVENT_VIDEO_DISABLED, EventCallback(27, eventTime, decoderCounters))
                // The format is cleared only after the disabled event has been sent.
                player.videoFormat = null
            }
            10 -> (target as TextureSurfaceHolder).run {
                // The old texture and surface are captured before the fields are overwritten, so
                // they can still be released afterwards.
                val oldSurfaceTexture = surfaceTexture
                val oldSurface = surface
                val newSurfaceTexture = argument as SurfaceTexture
                val newSurface = Surface(newSurfaceTexture)
                surfaceTexture = newSurfaceTexture
                surface = newSurface
                // Every listener's player is switched to the new surface before the old one is
                // released. This keeps the old surface valid while players still point at it.
                for (videoOutputListener: PlayerComponentListener in listeners) {
                    videoOutputListener.player.setVideoOutput(newSurface)
                }
                // On the first swap, both old values are null, so nothing is released.
                oldSurfaceTexture?.release()
                oldSurface?.release()
            }
            11 -> (target as WorkStopper).run {
                (launcher as androidx.work.impl.K_2).a(argument as androidx.work.impl.x_2, 3)
            }
            12 -> (target as com.google.android.exoplayer2.source.hls.playlist.b_2.a_2).run {
                D = false
                b(argument as Uri?)
            }
            else -> (target as List<*>).run {
                val tracker = argument as StateTracker
                // Each element gets the tracker's current state; an empty list does nothing.
                for (constraint in this) {
                    (constraint as androidx.work.impl.constraints.controllers.c_2).a(tracker.currentState)
                }
            }
        }
    }
}
