// Stand-in for the analytics event that carries a decoder counters report.
package events

import analytics.EventTime
import player.DecoderStats

class EventCallback(@JvmField val kind: Int, @JvmField val eventTime: EventTime, @JvmField val counters: DecoderStats)
