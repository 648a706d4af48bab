// Stand-ins for ExoPlayer's media period queue and media source list, which hand events on to
// the analytics collector.
package exoplayer

import exoanalytics.DefaultAnalyticsCollector

class MediaPeriodQueue(@JvmField val analyticsCollector: DefaultAnalyticsCollector)

open class MediaSourceList(@JvmField val eventListener: DefaultAnalyticsCollector) {
    class ForwardingEventListener(@JvmField val sourceList: MediaSourceList)
}
