// Stand-in for the spherical view's surface texture holder.
package spherical

import android.graphics.SurfaceTexture
import android.view.Surface
import player.PlayerComponentListener
import java.util.concurrent.CopyOnWriteArrayList

class TextureSurfaceHolder {
    @JvmField var surfaceTexture: SurfaceTexture? = null
    @JvmField var surface: Surface? = null
    @JvmField val listeners = CopyOnWriteArrayList<PlayerComponentListener>()
}
