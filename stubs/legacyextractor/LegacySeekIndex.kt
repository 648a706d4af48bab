// Legacy names of the extractor stand-ins.
package legacyextractor

typealias LegacySeekIndex = extractor.SeekIndex
typealias LegacyUnseekableIndex = extractor.UnseekableIndex
