package app.async

import analytics.EventTime
import android.app.Activity
import android.app.SharedElementCallback
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.util.Pair
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.SpecialEffectsController.Operation
import androidx.fragment.app.e_2
import androidx.work.impl.ExecutionListener
import androidx.work.impl.S_2
import androidx.work.impl.s_2
import androidx.work.impl.utils.futures.i_2
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaPeriodId
import com.google.android.exoplayer2.source.SinglePeriodTimeline
import com.google.common.collect.ImmutableList
import com.rucdigit.pretzel.Calls
import exoanalytics.DefaultAnalyticsCollector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.webviewflutter.ProxyApi
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import workspec.WorkGenerationalId
import workspec.WorkSpec

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun run(first: Any?, second: Any?, third: Any?, index: Int) = DispatchRunnable(first, second, third, index).run()

    private class FontCallback : MetadataLoadCallback() {
        val results = LinkedBlockingQueue<Any>()
        override fun onLoaded(metadata: ByteArray) { results.add(metadata.toList()) }
        override fun onFailed(throwable: Throwable) { results.add(throwable) }
    }

    private fun executor() = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())

    @Test fun r0LoadsTheEmojiFontFromItsProviderOnTheExecutor() {
        val packageManager = shadowOf(context.packageManager)
        packageManager.addOrUpdateProvider(ProviderInfo().apply { packageName = context.packageName; name = "Fonts"; authority = "fonts" })
        packageManager.addIntentFilterForProvider(ComponentName(context.packageName, "Fonts"), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        shadowOf(context.contentResolver).registerInputStream(Uri.parse("content://fonts"), byteArrayOf(7, 8).inputStream())
        val callback = FontCallback()
        val executor = executor()
        run(BackgroundFontLoader(context), callback, executor, 0)
        assertEquals(listOf<Byte>(7, 8), callback.results.poll(5, TimeUnit.SECONDS))
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
    }

    @Test fun r0WithoutFontProviderFailsAndShutsTheExecutorDown() {
        val callback = FontCallback()
        val executor = executor()
        run(BackgroundFontLoader(context), callback, executor, 0)
        assertEquals("EmojiCompat font provider not available on this device.", (callback.results.single() as RuntimeException).message)
        assertTrue(executor.isShutdown)
    }

    private val timeline = SinglePeriodTimeline(1000, true, false, false, null, MediaItem.fromUri("a"))
    private val current = MediaPeriodId(timeline.getUidOfPeriod(0), 1)
    private val other = MediaPeriodId(Any(), 2)

    private fun trackQueue(collector: DefaultAnalyticsCollector, index: Int, queue: List<MediaPeriodId>): DefaultAnalyticsCollector.QueueTracker {
        collector.player = player.PlayerImpl().apply { timeline = this@DispatchRunnableTest.timeline }
        run(exoplayer.MediaPeriodQueue(collector), ImmutableList.builder<MediaPeriodId>().addAll(queue), other, index)
        return collector.queueTracker
    }

    @Test fun r1AndR9UpdateTheQueueTracker() {
        for ((index, collector) in listOf(1 to DefaultAnalyticsCollector(), 9 to mediaanalytics.DefaultAnalyticsCollector())) {
            val tracker = trackQueue(collector, index, listOf(other, current))
            assertEquals(listOf(other, current), tracker.queue)
            assertEquals(listOf(other, other, current), listOf(tracker.playingPeriod, tracker.readingPeriod, tracker.currentPlayerPeriod))
            assertEquals(setOf(current), tracker.timelines.keys)
        }
    }

    @Test fun r1WithEmptyListKeepsPeriodsAndSetCurrentPeriodStays() {
        val collector = DefaultAnalyticsCollector()
        collector.queueTracker.playingPeriod = current
        val tracker = trackQueue(collector, 1, emptyList())
        assertEquals(listOf(current, null, current), listOf(tracker.playingPeriod, tracker.readingPeriod, tracker.currentPlayerPeriod))
        collector.queueTracker.currentPlayerPeriod = other
        assertSame(other, trackQueue(collector, 1, listOf(current)).currentPlayerPeriod)
    }

    @Test fun r2R3R10R11R16AndElseHandEventsToTheCollector() {
        val collector = mediaanalytics.DefaultAnalyticsCollector()
        val events = ArrayList<List<Any?>>()
        collector.listeners.add { time, id, event -> events.add(listOf(time, id, event)) }
        val error = Exception()
        val loadData = MediaLoadData(1)
        run(exoplayer.MediaSourceList.ForwardingEventListener(exoplayer.MediaSourceList(collector)), Pair(3, current), error, 2)
        run(mediaplayer.MediaSourceList.ForwardingEventListener(mediaplayer.MediaSourceList(collector)), Pair(3, current), error, 10)
        run(exoevents.ErrorEventDispatcher(3, current), collector, error, 3)
        run(mediaevents.ErrorEventDispatcher(3, current), collector, error, 11)
        run(mediasource.SourceEventDispatcher(3, current), collector, loadData, 16)
        run(exosource.SourceEventDispatcher(3, current), collector, loadData, 17)
        val loadError = listOf(EventTime(3, current), AnalyticsListener.EVENT_LOAD_ERROR, error)
        val load = listOf(EventTime(3, current), AnalyticsListener.EVENT_DOWNSTREAM_FORMAT_CHANGED, loadData)
        assertEquals(listOf(loadError, loadError, loadError, loadError, load, load), events)
    }

    private fun pdf(pages: Int, password: String? = null) = PDDocument().use { document ->
        repeat(pages) { document.addPage(PDPage()) }
        if (password != null) document.protect(StandardProtectionPolicy("owner", password, AccessPermission()).apply { encryptionKeyLength = 128 })
        ByteArrayOutputStream().also { document.save(it) }.toByteArray()
    }

    private fun openPdf(handler: pdfviewer.PdfDocumentHandler, bytes: ByteArray, password: String?) =
        Calls().also { run(handler, MethodCall("openDocument", mapOf("documentBytes" to bytes, "documentID" to "doc", "password" to password)), it, 4) }.single()

    @Test fun r4OpensPdfsAndKeepsThemUnderTheirId() {
        val handler = pdfviewer.PdfDocumentHandler(context)
        assertEquals("2", openPdf(handler, pdf(2), null))
        assertEquals("3", openPdf(handler, pdf(3, "user"), "user"))
        assertEquals(3, handler.documents["doc"]!!.renderer!!.pageCount)
    }

    @Test fun r4ReportsPasswordAndRendererErrors() {
        val handler = pdfviewer.PdfDocumentHandler(context)
        assertEquals("PASSWORD_ERROR", openPdf(handler, pdf(1, "user"), "wrong"))
        assertEquals("PASSWORD_ERROR", openPdf(handler, pdf(1, "user"), null))
        assertEquals("PDF_RENDERER_ERROR", openPdf(handler, "no pdf".toByteArray(), null))
    }

    @Test fun r5EndsTheViewTransitionAndCompletesTheEffect() {
        val container = FrameLayout(context)
        val view = View(context)
        container.addView(view)
        container.startViewTransition(view)
        container.removeView(view)
        val operation = Operation(Fragment())
        val effect = e_2.a_2(e_2.AnimationInfo(operation))
        operation.effects.add(effect)
        run(container, view, effect, 5)
        assertNull(view.parent)
        assertTrue(operation.effects.isEmpty())
    }

    @Test fun r6CallsTheSharedElementCallbackOfTheEnteringFragment() {
        val calls = ArrayList<Any>()
        fun fragment(name: String) = Fragment().apply {
            enterTransitionCallback = object : SharedElementCallback() {
                override fun onSharedElementEnd(names: List<String>, views: List<View>, snapshots: List<View>?) { calls.add(listOf(name, names, views)) }
            }
        }
        val view = View(context)
        for (isPop in listOf(false, true)) run(Operation(fragment("in")), Operation(fragment("out")), e_2.e_3(isPop, mapOf("hero" to view)), 6)
        assertEquals(listOf(listOf("in", listOf("hero"), listOf(view)), listOf("out", listOf("hero"), listOf(view))), calls)
    }

    @Test fun r7WritesTheViewBoundsOnScreen() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val view = View(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(10, 20).apply { setMargins(3, 4, 0, 0) }) })
        shadowOf(Looper.getMainLooper()).idle()
        val parent = IntArray(2).also { (view.parent as View).getLocationOnScreen(it) }
        val rect = Rect()
        run(null, view, rect, 7)
        assertEquals(Rect(parent[0] + 3, parent[1] + 4, parent[0] + 13, parent[1] + 24), rect)
    }

    private fun finishWork(result: i_2<Any>.() -> Unit, stored: (S_2) -> S_2): List<Any> {
        val processor = s_2()
        val record = S_2(WorkSpec("work", 2))
        processor.running["work"] = stored(record)
        val told = ArrayList<Any>()
        processor.j.add(ExecutionListener { id, reschedule -> told.add(listOf(id, reschedule)) })
        run(processor, i_2<Any>().apply(result), record, 8)
        return told + listOfNotNull(processor.running["work"])
    }

    @Test fun r8DropsTheFinishedRecordAndTellsEveryListener() {
        val id = WorkGenerationalId("work", 2)
        assertEquals(listOf(listOf(id, false)), finishWork({ complete(false) }, { it }))
        assertEquals(listOf(listOf(id, true)), finishWork({ completeExceptionally(Exception()) }, { it }))
        val another = S_2(WorkSpec("work", 2))
        assertEquals(listOf(listOf(id, false), another), finishWork({ complete(false) }, { another }))
    }

    @Test fun r12ToR15HandWebViewCallbacksToTheDartSide() {
        val messenger = FlutterEngine(context).dartExecutor.binaryMessenger
        val dart = Calls()
        MethodChannel(messenger, ProxyApi.CHANNEL).setMethodCallHandler(dart)
        val api = WebViewClientProxyApi(messenger)
        val compat = WebViewClientProxyApi.WebViewClientCompatImpl(api)
        val plain = WebViewClientProxyApi.WebViewClientImpl(api)
        val view = WebView(context)
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { proxy, method, arguments ->
            if (method.name == "equals") proxy === arguments[0] else null
        } as WebResourceRequest
        val certificate = object : ClientCertRequest() {
            override fun getKeyTypes() = null
            override fun getPrincipals() = null
            override fun getHost() = "host"
            override fun getPort() = 443
            override fun proceed(privateKey: PrivateKey?, chain: Array<X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        run(compat, view, certificate, 12)
        run(compat, view, request, 13)
        run(plain, view, request, 14)
        run(plain, view, certificate, 15)
        assertEquals(listOf(
            listOf("onReceivedClientCertRequest", listOf(compat, view, certificate)),
            listOf("requestLoading", listOf(compat, view, request)),
            listOf("requestLoading", listOf(plain, view, request)),
            listOf("onReceivedClientCertRequest", listOf(plain, view, certificate))
        ), dart)
    }
}
