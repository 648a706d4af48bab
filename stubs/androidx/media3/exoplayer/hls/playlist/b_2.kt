// media3 name of the HLS playlist bundle stand-in.
package androidx.media3.exoplayer.hls.playlist

class b_2 : com.google.android.exoplayer2.source.hls.playlist.b_2() {
    typealias a_2 = com.google.android.exoplayer2.source.hls.playlist.b_2.a_2
}
