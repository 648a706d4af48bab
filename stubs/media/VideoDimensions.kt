// The video size stand-in is ExoPlayer's own VideoSize.
package media

typealias VideoDimensions = com.google.android.exoplayer2.video.VideoSize
