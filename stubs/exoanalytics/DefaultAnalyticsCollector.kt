// Stand-in for ExoPlayer's analytics collector and its media period queue tracker: events go to
// its listeners, and the tracker keeps the periods of the player's queue and their timeline.
package exoanalytics

import analytics.EventTime
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaPeriodId
import com.google.common.collect.ImmutableList
import exoevents.ErrorEventListener
import exosource.SourceEventListener
import java.util.concurrent.CopyOnWriteArrayList
import player.PlayerImpl

open class DefaultAnalyticsCollector : ErrorEventListener, SourceEventListener {
    fun interface Listener {
        fun onEvent(eventTime: EventTime, eventId: Int, event: Any?)
    }

    @JvmField var player: PlayerImpl? = null
    @JvmField val listeners = CopyOnWriteArrayList<Listener>()
    @JvmField val queueTracker = QueueTracker()
    val periodTracker get() = queueTracker

    fun sendEvent(eventTime: EventTime, eventId: Int, event: Any?) = listeners.forEach { it.onEvent(eventTime, eventId, event) }

    fun eventTimeFor(period: MediaPeriodId?): EventTime {
        val timeline = queueTracker.timelines[period]
        // A period with no known timeline gives INDEX_UNSET and keeps its id here; ExoPlayer's
        // collector instead uses the player's current window and no period.
        return EventTime(timeline?.getPeriodByUid(period!!.periodUid, Timeline.Period())?.windowIndex ?: C.INDEX_UNSET, period)
    }

    fun readingEventTime() = eventTimeFor(queueTracker.readingPeriod)

    override fun onError(windowIndex: Int, periodId: MediaPeriodId?, error: Exception) =
        sendEvent(EventTime(windowIndex, periodId), AnalyticsListener.EVENT_LOAD_ERROR, error)

    override fun onLoadData(windowIndex: Int, periodId: MediaPeriodId?, loadData: MediaLoadData) =
        sendEvent(EventTime(windowIndex, periodId), AnalyticsListener.EVENT_DOWNSTREAM_FORMAT_CHANGED, loadData)

    class QueueTracker {
        @JvmField var queue: ImmutableList<MediaPeriodId> = ImmutableList.of()
        @JvmField var playingPeriod: MediaPeriodId? = null
        @JvmField var readingPeriod: MediaPeriodId? = null
        @JvmField var currentPlayerPeriod: MediaPeriodId? = null
        @JvmField val period = Timeline.Period()
        @JvmField val timelines = HashMap<MediaPeriodId, Timeline>()

        fun updateTimelines(timeline: Timeline) {
            timelines.clear()
            for (id in queue + listOfNotNull(playingPeriod, readingPeriod, currentPlayerPeriod)) {
                if (timeline.getIndexOfPeriod(id.periodUid) != C.INDEX_UNSET) timelines[id] = timeline
            }
        }

        companion object {
            @JvmStatic fun findCurrentPlayerPeriod(
                player: PlayerImpl, queue: List<MediaPeriodId>, playingPeriod: MediaPeriodId?, period: Timeline.Period
            ): MediaPeriodId? {
                val timeline = player.getCurrentTimeline()
                val uid = if (timeline.isEmpty) null else timeline.getPeriod(player.currentPeriodIndex, period, true).uid
                // Matching goes by period uid alone; ExoPlayer's tracker also compares ad
                // positions.
                return queue.firstOrNull { it.periodUid == uid } ?: playingPeriod?.takeIf { queue.isEmpty() && it.periodUid == uid }
            }
        }
    }
}
