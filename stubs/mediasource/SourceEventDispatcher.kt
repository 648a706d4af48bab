// media3 names of the exosource stand-ins.
package mediasource

typealias MediaPeriodId = exosource.MediaPeriodId
typealias LoadData = exosource.LoadData
typealias SourceEventDispatcher = exosource.SourceEventDispatcher
typealias SourceEventListener = exosource.SourceEventListener
