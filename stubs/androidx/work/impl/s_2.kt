// Stand-ins for WorkManager's processor, its running work records, start/stop tokens and the
// launcher that stops work.
package androidx.work.impl

import workspec.WorkGenerationalId
import workspec.WorkSpec

fun interface ExecutionListener {
    fun c(id: WorkGenerationalId, needsReschedule: Boolean)
}

class s_2 {
    @JvmField val k = Any()
    @JvmField val j = ArrayList<ExecutionListener>()
    @JvmField val running = HashMap<String, S_2>()

    fun d(workSpecId: String) = running[workSpecId]

    fun b(workSpecId: String) = running.remove(workSpecId)
}

class S_2(@JvmField val y: WorkSpec)

data class x_2(val id: WorkGenerationalId)

class K_2 {
    @JvmField val stopped = LinkedHashMap<x_2, Int>()

    fun a(token: x_2, reason: Int) {
        stopped[token] = reason
    }
}
