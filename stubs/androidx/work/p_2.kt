// Stand-in for WorkManager's logger: a() returns the one logger.
package androidx.work

object p_2 {
    @JvmStatic fun a() = this
}
