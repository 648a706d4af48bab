/*
 * Wraps a BufferedSource with a mutable buffer size that defaults to 262,144 bytes.
 */
package app.okio

import okio.BufferedSource

class SourceBuffer(val source: BufferedSource) {
    var bufferSize = 256 * 1024L // 256 KiB

    companion object
}
