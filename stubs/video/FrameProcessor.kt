// Stand-ins for the video frame processor, its frame listener and the video event dispatcher.
package video

import player.PlayerComponentListener

class FrameProcessor(@JvmField var state: Boolean)

fun interface FrameListener {
    fun onFrame()
}

class VideoEventDispatcher(@JvmField val listener: PlayerComponentListener?)
