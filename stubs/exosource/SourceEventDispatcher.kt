// Stand-in for ExoPlayer's media source event dispatcher and listener; period ids and load data
// are ExoPlayer's own.
package exosource

typealias MediaPeriodId = com.google.android.exoplayer2.source.MediaPeriodId
typealias LoadData = com.google.android.exoplayer2.source.MediaLoadData

class SourceEventDispatcher(@JvmField val windowIndex: Int, @JvmField val periodId: MediaPeriodId?)

interface SourceEventListener {
    fun onLoadData(windowIndex: Int, periodId: MediaPeriodId?, loadData: LoadData)
}
