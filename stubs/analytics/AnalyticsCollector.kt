// Stand-in for ExoPlayer's analytics collector interface and its event time; the collector is
// exoanalytics.DefaultAnalyticsCollector.
package analytics

import com.google.android.exoplayer2.source.MediaPeriodId

typealias AnalyticsCollector = exoanalytics.DefaultAnalyticsCollector

data class EventTime(val windowIndex: Int, val periodId: MediaPeriodId?)
