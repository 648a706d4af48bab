// media3 names of the exoplayer stand-ins.
package mediaplayer

typealias MediaPeriodQueue = exoplayer.MediaPeriodQueue

class MediaSourceList(eventListener: exoanalytics.DefaultAnalyticsCollector) : exoplayer.MediaSourceList(eventListener) {
    typealias ForwardingEventListener = exoplayer.MediaSourceList.ForwardingEventListener
}
