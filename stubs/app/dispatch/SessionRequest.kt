// Stand-in for a DRM session manager and its request to pre-acquire a session.
package app.dispatch

import android.os.Looper
import com.google.android.exoplayer2.Format

class SessionManager {
    @JvmField var prepareCount = 0
    @JvmField var playbackLooper: Looper? = null
    @JvmField val requests = HashSet<SessionRequest>()

    /**
     * Always returns a new session, ignoring shouldReleasePreacquired and the format's DRM data.
     */
    fun acquireSession(looper: Looper, eventDispatcher: Any?, format: Format?, shouldReleasePreacquired: Boolean) =
        Session(looper, eventDispatcher, format)

    class Session(@JvmField val looper: Looper, @JvmField val eventDispatcher: Any?, @JvmField val format: Format?)
}

class SessionRequest(@JvmField val manager: SessionManager, @JvmField val eventDispatcher: Any?) {
    @JvmField var released = false
    @JvmField var session: SessionManager.Session? = null
}
