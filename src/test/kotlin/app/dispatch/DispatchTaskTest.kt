package app.dispatch

import analytics.EventTime
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import android.view.Surface
import androidx.core.view.i_2
import app.okio.SourceBuffer
import background.WorkStopper
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.metadata.icy.IcyHeaders
import com.google.android.exoplayer2.source.MediaPeriodId
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.video.VideoSize
import com.rucdigit.pretzel.Calls
import events.EventCallback
import extractor.SeekIndex
import extractor.UnseekableIndex
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.webviewflutter.JavaScriptChannel
import io.flutter.plugins.webviewflutter.ProxyApi
import java.io.File
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.PlayerComponentListener
import player.PlayerImpl
import source.PeriodSeekMap
import source.SourceInfoListener
import source.SourceTimeline
import spherical.TextureSurfaceHolder
import tracking.StateTracker
import video.FrameListener
import video.FrameProcessor
import video.VideoEventDispatcher

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val context = RuntimeEnvironment.getApplication()
    private val format = Format.Builder().setSampleMimeType("video/avc").build()

    private fun run(kind: Int, target: Any?, argument: Any?) = DispatchTask(kind, target, argument).run()

    @Test fun t0AcquiresAndRecordsASessionOnlyWhilePreparedAndNotReleased() {
        val manager = SessionManager().apply { playbackLooper = Looper.getMainLooper() }
        val request = SessionRequest(manager, "dispatcher")
        run(0, request, format)
        assertNull(request.session)
        manager.prepareCount = 1
        request.released = true
        run(0, request, format)
        assertNull(request.session)
        request.released = false
        run(0, request, format)
        assertSame(format, request.session!!.format)
        assertEquals("dispatcher", request.session!!.eventDispatcher)
        assertEquals(setOf(request), manager.requests)
    }

    @Test fun t1AndT12LoadTheHlsPlaylistNow() {
        val file = File.createTempFile("media", ".m3u8").apply { writeText("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\na.ts\n#EXT-X-ENDLIST\n") }
        for (kind in listOf(1, 12)) {
            val bundle = androidx.media3.exoplayer.hls.playlist.b_2.a_2(DefaultDataSource.Factory(context).createDataSource()).apply { D = true }
            run(kind, bundle, Uri.fromFile(file))
            assertFalse(bundle.D)
            assertEquals(1, (bundle.playlist as HlsMediaPlaylist).segments.size)
        }
    }

    @Test fun t2HandsAJavaScriptMessageToTheDartSide() {
        val messenger = FlutterEngine(context).dartExecutor.binaryMessenger
        val dart = Calls()
        MethodChannel(messenger, ProxyApi.CHANNEL).setMethodCallHandler(dart)
        val channel = JavaScriptChannel("bridge", ProxyApi(messenger))
        run(2, channel, "hello")
        assertEquals(listOf(listOf("postMessage", listOf(channel, "hello"))), dart)
    }

    private class Index(val duration: Long, val seekable: Boolean) : SeekIndex {
        override fun durationUs() = duration
        override fun isSeekable() = seekable
    }

    private fun seekMapArrives(kind: Int, index: SeekIndex, setUp: SourceTimeline.() -> Unit = {}): List<Any> {
        val told = ArrayList<Any>()
        val timeline = SourceTimeline().apply {
            listener = object : SourceInfoListener {
                override fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean) { told.add(listOf(durationUs, isSeekable, isLive)) }
            }
            setUp()
        }
        run(kind, timeline, index)
        return listOf(timeline.seekMap.javaClass, timeline.durationUs, timeline.live, timeline.dataType, timeline.prepared, told)
    }

    @Test fun t3AndT4TakeTheSeekMapOfAProgressivePeriod() {
        for (kind in listOf(3, 4)) {
            assertEquals(listOf(Index::class.java, 5L, false, 1, true, listOf(listOf(5L, true, false))), seekMapArrives(kind, Index(5, true)))
        }
    }

    @Test fun t3WithIcyHeadersOrADurationOnlyThePeriodKnows() {
        val icy = IcyHeaders(1, "genre", "name", "url", false, -1)
        val unset = -9223372036854775807L
        assertEquals(listOf(UnseekableIndex::class.java, unset, false, 1, true, listOf(listOf(unset, true, false))),
            seekMapArrives(3, Index(5, true)) { icyHeaders = icy })
        assertEquals(listOf(PeriodSeekMap::class.java, 7L, true, 7, true, listOf(listOf(7L, false, true))),
            seekMapArrives(3, Index(unset, false)) { durationUs = 7 })
        assertEquals(listOf(PeriodSeekMap::class.java, 7L, false, 1, true, listOf(listOf(7L, false, false))),
            seekMapArrives(3, Index(unset, false)) { durationUs = 7; lengthKnown = true })
    }

    @Test fun t5HandsTheTypefaceToItsCallback() {
        var loaded: Typeface? = null
        run(5, fonts.EmojiCompatCallback { loaded = it }, Typeface.MONOSPACE)
        assertSame(Typeface.MONOSPACE, loaded)
    }

    @Test fun t6TellsTheListenerOnlyAfterTheStateIsChecked() {
        var frames = 0
        run(6, FrameProcessor(true), FrameListener { frames++ })
        assertThrows(IllegalStateException::class.java) { run(6, FrameProcessor(false), FrameListener { frames++ }) }
        assertEquals(1, frames)
    }

    private val collector = analytics.AnalyticsCollector()
    private val player = PlayerImpl().apply { analytics = collector }
    private val dispatcher = VideoEventDispatcher(PlayerComponentListener(player))
    private val events = ArrayList<List<Any?>>()

    init {
        collector.listeners.add { time, id, event -> events.add(listOf(time, id, event, player.videoFormat)) }
        collector.queueTracker.playingPeriod = MediaPeriodId("playing")
        collector.queueTracker.readingPeriod = MediaPeriodId("reading")
    }

    @Test fun t7SendsTheVideoSizeToThePlayersListeners() {
        val sizes = ArrayList<VideoSize>()
        player.listeners.add(object : Player.Listener { override fun onVideoSizeChanged(videoSize: VideoSize) { sizes.add(videoSize) } })
        run(7, dispatcher, VideoSize(16, 9))
        assertEquals(listOf(VideoSize(16, 9)), sizes)
    }

    @Test fun t8SetsTheInputFormatAndReportsItAtTheReadingPeriod() {
        DispatchTask(dispatcher, format, null).run()
        val event = events.single()
        assertEquals(listOf(EventTime(-1, MediaPeriodId("reading")), 1017), event.take(2))
        assertEquals(27, (event[2] as i_2).kind)
        assertSame(format, player.videoFormat)
    }

    @Test fun t9ReportsTheCountersAtThePlayingPeriodThenClearsTheFormat() {
        player.videoFormat = format
        val counters = DecoderCounters()
        run(9, dispatcher, counters)
        val (time, id, event, formatThen) = events.single()
        assertEquals(listOf(EventTime(-1, MediaPeriodId("playing")), 1020, format), listOf(time, id, formatThen))
        assertEquals(listOf(27, time, counters), (event as EventCallback).let { listOf(it.kind, it.eventTime, it.counters) })
        assertNull(player.videoFormat)
    }

    @Test fun t10HandsTheNewSurfaceToEveryPlayerThenReleasesTheOldPair() {
        val oldTexture = object : SurfaceTexture(1) {
            var released = false
            override fun release() { released = true }
        }
        val oldSurface = Surface(oldTexture)
        val holder = TextureSurfaceHolder().apply { surfaceTexture = oldTexture; surface = oldSurface }
        val players = listOf(PlayerImpl(), PlayerImpl())
        players.forEach { holder.listeners.add(PlayerComponentListener(it)) }
        val newTexture = SurfaceTexture(2)
        run(10, holder, newTexture)
        assertSame(newTexture, holder.surfaceTexture)
        assertEquals(listOf(holder.surface, holder.surface), players.map { it.videoOutput })
        assertEquals(listOf(true, false, true), listOf(oldTexture.released, oldSurface.isValid, holder.surface!!.isValid))
    }

    @Test fun t11StopsTheWorkWithReason3() {
        val launcher = androidx.work.impl.K_2()
        val token = androidx.work.impl.x_2(workspec.WorkGenerationalId("work", 0))
        run(11, WorkStopper(launcher), token)
        assertEquals(mapOf(token to 3), launcher.stopped)
    }

    @Test fun otherKindsGiveEachConstraintControllerTheTrackersState() {
        val controllers = listOf(androidx.work.impl.constraints.controllers.c_2(), androidx.work.impl.constraints.controllers.c_2())
        run(13, controllers, StateTracker("charging"))
        assertEquals(listOf("charging", "charging"), controllers.map { it.currentState })
    }

    @Test fun s1SourceBufferStartsAt256KiB() {
        val source = Buffer()
        val buffer = SourceBuffer(source)
        assertSame(source, buffer.source)
        assertEquals(262144L, buffer.bufferSize)
    }
}
