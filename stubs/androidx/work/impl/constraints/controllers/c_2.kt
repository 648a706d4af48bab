// Stand-in for a WorkManager constraint controller: a(state) takes the tracker's state as its own.
package androidx.work.impl.constraints.controllers

class c_2 {
    @JvmField var currentState: Any? = null

    fun a(state: Any?) {
        currentState = state
    }
}
