// The media3 format stand-in is ExoPlayer's own Format.
package androidx.media3.common

typealias Format = com.google.android.exoplayer2.Format
