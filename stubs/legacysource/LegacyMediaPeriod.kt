// Legacy names of the source stand-ins.
package legacysource

typealias LegacyMediaPeriod = source.SourceTimeline
typealias LegacySourceListener = source.SourceInfoListener
