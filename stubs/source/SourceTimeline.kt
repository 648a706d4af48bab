// Stand-in for a progressive media period's source state, the listener told of its source info,
// and the seek map that takes the period's duration.
package source

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.metadata.icy.IcyHeaders
import extractor.SeekIndex

class SourceTimeline {
    lateinit var seekMap: SeekIndex
    @JvmField var icyHeaders: IcyHeaders? = null
    @JvmField var durationUs = C.TIME_UNSET
    @JvmField var lengthKnown = false
    @JvmField var live = false
    @JvmField var dataType = 1
    @JvmField var listener: SourceInfoListener? = null
    @JvmField var prepared = false

    fun finishPrepare() {
        prepared = true
    }
}

interface SourceInfoListener {
    fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean)
}

class PeriodSeekMap(private val timeline: SourceTimeline, private val seekMap: SeekIndex) : SeekIndex {
    override fun durationUs() = timeline.durationUs

    override fun isSeekable() = seekMap.isSeekable()
}
