// Stand-in for WorkManager's work spec and its generational id.
package workspec

class WorkSpec(@JvmField val id: String, @JvmField val generation: Int)

data class WorkGenerationalId(val workSpecId: String, val generation: Int)

object WorkSpecIdFactory {
    @JvmStatic fun create(spec: WorkSpec) = WorkGenerationalId(spec.id, spec.generation)
}
