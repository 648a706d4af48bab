// Stand-in for ExoPlayer's error event dispatcher and listener.
package exoevents

import com.google.android.exoplayer2.source.MediaPeriodId

class ErrorEventDispatcher(@JvmField val windowIndex: Int, @JvmField val periodId: MediaPeriodId?)

interface ErrorEventListener {
    fun onError(windowIndex: Int, periodId: MediaPeriodId?, error: Exception)
}
