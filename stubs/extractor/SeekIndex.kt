// Stand-in for an extractor's seek map.
package extractor

interface SeekIndex {
    fun durationUs(): Long
    fun isSeekable(): Boolean
}

class UnseekableIndex(private val durationUs: Long) : SeekIndex {
    override fun durationUs() = durationUs

    override fun isSeekable() = false
}
