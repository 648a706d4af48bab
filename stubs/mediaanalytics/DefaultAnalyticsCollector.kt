// media3 name of the exoanalytics stand-in.
package mediaanalytics

class DefaultAnalyticsCollector : exoanalytics.DefaultAnalyticsCollector() {
    typealias QueueTracker = exoanalytics.DefaultAnalyticsCollector.QueueTracker
}
