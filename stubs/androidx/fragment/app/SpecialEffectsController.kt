// Stand-ins for the fragment library's special effects: operations and their effects, the shared
// element callback helper and the view bounds helper.
package androidx.fragment.app

import android.app.SharedElementCallback
import android.graphics.Rect
import android.view.View

open class Fragment {
    @JvmField var enterTransitionCallback: SharedElementCallback? = null
}

class SpecialEffectsController {
    class Operation(@JvmField val c: Fragment) {
        @JvmField val effects = HashSet<Any>()

        /**
         * Removing the last effect only empties the set here; the fragment library's operation
         * also completes itself once no effects remain.
         */
        fun c(effect: Any) {
            effects.remove(effect)
        }
    }
}

class e_2 {
    class AnimationInfo(@JvmField val a: SpecialEffectsController.Operation)

    class a_2(@JvmField val c: AnimationInfo)

    class e_3(@JvmField val o: Boolean, @JvmField val n: Map<String, View>)
}

object k0_2 {
    @JvmStatic fun a(inFragment: Fragment, outFragment: Fragment, isPop: Boolean, sharedElements: Map<String, View>) {
        val callback = (if (isPop) outFragment else inFragment).enterTransitionCallback
        callback?.onSharedElementEnd(ArrayList(sharedElements.keys), ArrayList(sharedElements.values), null)
    }
}

object r0_2 {
    @JvmStatic fun g(view: View, rect: Rect) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
