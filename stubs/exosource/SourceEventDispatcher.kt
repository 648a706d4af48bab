// Stand-in for ExoPlayer's media source event dispatcher and listener.
package exosource

import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaPeriodId

class SourceEventDispatcher(@JvmField val windowIndex: Int, @JvmField val periodId: MediaPeriodId?)

interface SourceEventListener {
    fun onLoadData(windowIndex: Int, periodId: MediaPeriodId?, loadData: MediaLoadData)
}
