// Stand-in for the analytics event that carries a decoder counters report.
package events

import analytics.EventTime
import com.google.android.exoplayer2.decoder.DecoderCounters

class EventCallback(@JvmField val kind: Int, @JvmField val eventTime: EventTime, @JvmField val counters: DecoderCounters)
