// Stand-in for ExoPlayer's internal player, its listener set and the video size event it sends.
package player

import analytics.AnalyticsCollector
import android.view.Surface
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.video.VideoSize
import java.util.concurrent.CopyOnWriteArrayList

class PlayerImpl {
    @JvmField val listeners = ListenerSet<Player.Listener>()
    @JvmField var videoFormat: Format? = null
    @JvmField var analytics: AnalyticsCollector? = null
    @JvmField var videoOutput: Surface? = null
    @JvmField var timeline: Timeline = Timeline.EMPTY
    @JvmField var currentPeriodIndex = 0

    fun getCurrentTimeline() = timeline

    fun setVideoOutput(surface: Surface?) {
        videoOutput = surface
    }
}

class ListenerSet<T> : CopyOnWriteArrayList<T>() {
    fun interface Event<T> {
        fun invoke(listener: T)
    }

    /**
     * eventId is ignored here; ExoPlayer's ListenerSet queues the event and records its id for
     * each listener's onEvents call.
     */
    fun send(eventId: Int, event: Event<T>) = forEach { event.invoke(it) }
}

class VideoSizeEvent(private val size: VideoSize?) : ListenerSet.Event<Player.Listener> {
    override fun invoke(listener: Player.Listener) = listener.onVideoSizeChanged(size!!)
}

class PlayerComponentListener(@JvmField val player: PlayerImpl)
