// Stand-in for WorkManager's runnable holder that stops a work through its launcher.
package background

class WorkStopper(@JvmField val launcher: androidx.work.impl.K_2)
