// Stand-in for the analytics event that carries only its kind.
package androidx.core.view

class i_2(@JvmField val kind: Int)
