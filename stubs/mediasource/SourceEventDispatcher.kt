// media3 names of ExoPlayer's period ids and load data and of the exosource stand-ins.
package mediasource

typealias MediaPeriodId = com.google.android.exoplayer2.source.MediaPeriodId
typealias MediaLoadData = com.google.android.exoplayer2.source.MediaLoadData
typealias SourceEventDispatcher = exosource.SourceEventDispatcher
typealias SourceEventListener = exosource.SourceEventListener
