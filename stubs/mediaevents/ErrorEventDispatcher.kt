// media3 names of the exoevents stand-ins.
package mediaevents

typealias ErrorEventDispatcher = exoevents.ErrorEventDispatcher
typealias ErrorEventListener = exoevents.ErrorEventListener
