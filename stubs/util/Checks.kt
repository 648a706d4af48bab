// Stand-in for ExoPlayer's assertion helper.
package util

object Checks {
    @JvmStatic fun verify(state: Boolean) = check(state)
}
