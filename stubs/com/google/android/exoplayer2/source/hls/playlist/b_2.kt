// Stand-in for the HLS playlist tracker's playlist bundle: b(uri) loads the playlist at uri now
// and keeps it.
package com.google.android.exoplayer2.source.hls.playlist

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.ParsingLoadable

open class b_2 {
    class a_2(private val dataSource: DataSource) {
        @JvmField var D = false
        @JvmField var playlist: HlsPlaylist? = null

        fun b(uri: Uri?) {
            playlist = ParsingLoadable.load(dataSource, HlsPlaylistParser(), uri!!, C.DATA_TYPE_MANIFEST)
        }
    }
}
