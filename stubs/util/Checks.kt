// Stand-ins for ExoPlayer's assertion and platform helpers.
package util

import android.os.Build

object Checks {
    @JvmStatic fun verify(state: Boolean) = check(state)
}

object Platform {
    @JvmStatic val sdkInt get() = Build.VERSION.SDK_INT
}
