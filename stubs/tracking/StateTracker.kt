// Stand-in for a WorkManager constraint tracker.
package tracking

class StateTracker(@JvmField var currentState: Any?)
