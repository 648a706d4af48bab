/*
 * Packs three untyped arguments and an integer selector into one Runnable, so a single class can
 * carry many unrelated deferred tasks. run switches on index, casts first, second and third to the
 * types that case expects, and forwards them. The cases cover loading emoji font metadata on a
 * supplied executor, updating media period queues and forwarding error and load events for two
 * parallel sets of media classes, opening a PDF from bytes for a Flutter method channel, fragment
 * view transitions, a work-completion step, and WebView client callbacks. The caller must pair
 * each index with fields of matching types, or a cast throws ClassCastException when run executes.
 */
package app.async

import workspec.WorkSpecIdFactory
import pdfviewer.PdfDocumentHandler
import pdfviewer.PdfDocumentSession
import androidx.fragment.app.SpecialEffectsController
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaPeriodId
import com.google.common.collect.ImmutableList
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

/**
 * Holds the three payload objects and the case number in immutable vals. The concrete types that
 * first, second and third must have depend entirely on index; for example, index 4 needs a
 * PdfDocumentHandler, a MethodCall and a MethodChannel.Result.
 */
class DispatchRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val index: Int
) : Runnable {

    /**
     * Blocks the calling thread on second's get(). Then, while holding processor.k, it makes the
     * identity-checked call and passes the generation and the reschedule flag to every element of
     * processor.j.
     */
    private fun finishWork() {
        val processor = first as androidx.work.impl.s_2
        val listenableFuture = second as androidx.work.impl.utils.futures.i_2<*>
        val workRecord = third as androidx.work.impl.S_2

        // Starts as true, so an interrupted wait or an ExecutionException is reported as needing a
        // reschedule. Only a completed Boolean result overrides it.
        var needsReschedule = true
        try {
            // Wait for the listenable future to complete, which indicates whether reschedule is needed.
            needsReschedule = listenableFuture.get() as Boolean
        } catch (e: InterruptedException) {
            // needsReschedule stays true
        } catch (e: ExecutionException) {
            // needsReschedule stays true
        }

        // The conditional call and the notification loop share one synchronized block, so no other
        // code locking processor.k can run between them.
        synchronized(processor.k) {
            val generation = WorkSpecIdFactory.create(workRecord.y)
            val workSpecId = generation.workSpecId
            // Compares by identity (===), not equality: processor.b runs only when processor.d
            // returns this exact workRecord instance. A different record under the same workSpecId
            // does not trigger it.
            if (processor.d(workSpecId) === workRecord) {
                processor.b(workSpecId)
            }

            // Each element of processor.j receives the same generation and flag, in iteration
            // order, even when the future failed.
            val it = processor.j.iterator()
            while (it.hasNext()) {
                it.next().c(generation, needsReschedule)
            }
        }
    }

    override fun run() {
        when (index) {
            0 -> {
                val loader = first as BackgroundFontLoader
                val callback = second as MetadataLoadCallback
                val executor = third as ThreadPoolExecutor
                // Any Throwable in this block goes to callback.onFailed and shuts the executor
                // down. That includes the missing-provider RuntimeException below and anything
                // load throws synchronously.
                try {
                    val config = kotlin.reflect.l_2.h(loader.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader = config.metadataLoader as FontMetadataLoader
                    // Stores the executor under metadataLoader.lock before load is called, so code
                    // that reads loadingExecutor under the same lock sees the new value.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.loadingExecutor = executor
                    }
                    config.metadataLoader.load(ExecutorBoundCallback(callback, executor))
                } catch (e: Throwable) {
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
            1 -> {
                val mediaPeriodQueue = first as exoplayer.MediaPeriodQueue
                val list = (second as ImmutableList.Builder<MediaPeriodId>).build()
                val collector = mediaPeriodQueue.analyticsCollector as exoanalytics.DefaultAnalyticsCollector
                val player = collector.player!!
                val tracker = collector.queueTracker!!
                tracker.queue = ImmutableList.copyOf(list)
                // With an empty list, the queue is cleared but playingPeriod and readingPeriod
                // keep their old values, and third is never cast. With a list such as [p0, p1],
                // playingPeriod becomes p0 and readingPeriod becomes third.
                if (!list.isEmpty()) {
                    tracker.playingPeriod = list[0]
                    tracker.readingPeriod = third as MediaPeriodId
                }
                // Computed only when unset, from the new queue and playing period. An existing
                // value is kept, and the timelines are refreshed either way.
                if (tracker.currentPlayerPeriod == null) {
                    tracker.currentPlayerPeriod = exoanalytics.DefaultAnalyticsCollector.QueueTracker.findCurrentPlayerPeriod(
                        player, tracker.queue, tracker.playingPeriod, tracker.period
                    )
                }
                tracker.updateTimelines(player.getCurrentTimeline())
            }
            2 -> {
                val eventListener = (first as exoplayer.MediaSourceList.ForwardingEventListener).sourceList.eventListener
                // second carries the window index and period id as an android.util.Pair. first
                // only leads to the source list's event listener, which must be a
                // DefaultAnalyticsCollector.
                val pair = second as Pair<*, *>
                val windowIndex = pair.first as Int
                val periodId = pair.second as MediaPeriodId
                (eventListener as exoanalytics.DefaultAnalyticsCollector).onError(windowIndex, periodId, third as Exception)
            }
            3 -> {
                val dispatcher = first as exoevents.ErrorEventDispatcher
                // The window index and period id come from the dispatcher at run time, not from
                // the listener.
                val windowIndex = dispatcher.windowIndex
                val listener = second as exoevents.ErrorEventListener
                val exception = third as Exception
                listener.onError(windowIndex, dispatcher.periodId, exception)
            }
            4 -> {
                val result = third as MethodChannel.Result
                val handler = first as PdfDocumentHandler
                val call = second as MethodCall
                // A missing documentBytes makes the !! below throw NullPointerException. The
                // generic catch reports that as PDF_RENDERER_ERROR.
                val documentBytes = call.argument<ByteArray>("documentBytes")
                val documentId = call.argument<String>("documentID")
                val password = call.argument<String>("password")
                try {
                    // PdfRenderer takes a ParcelFileDescriptor, so the bytes are first written to
                    // a temporary file in the cache directory.
                    val file = File.createTempFile(".syncfusion", ".pdf", handler.context.getCacheDir())
                    FileOutputStream(file).use { stream ->
                        stream.write(documentBytes!!)
                    }
                    val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                    val renderer: PdfRenderer
                    try {
                        // The password path is used only on API 35 or later with a non-null
                        // password. Otherwise, including when a password is given on an older
                        // device, the document opens without one.
                        if (Build.VERSION.SDK_INT >= 35 && password != null) {
                            renderer = PdfDocumentHandler.openWithPassword(descriptor, password)
                        } else {
                            renderer = PdfRenderer(descriptor)
                        }
                    } catch (e: Exception) {
                        // A document that can't be opened leaves neither the descriptor nor the copy.
                        descriptor.close()
                        file.delete()
                        // Rethrowing hands the error to the outer handlers. A SecurityException
                        // becomes PASSWORD_ERROR, and anything else becomes PDF_RENDERER_ERROR.
                        throw e
                    }
                    val session = PdfDocumentSession()
                    session.renderer = renderer
                    session.descriptor = descriptor
                    // Keeps the open renderer and descriptor in handler.documents under documentId
                    // for later calls.
                    handler.documents.put(documentId, session)
                    val pageCount = renderer.getPageCount()
                    // The temporary copy is deleted only after the renderer holds the open
                    // descriptor. For example, a 12-page document answers the call with the string
                    // "12".
                    file.delete()
                    result.success(pageCount.toString())
                } catch (e: SecurityException) {
                    result.error("PASSWORD_ERROR", "Incorrect password or document is encrypted", null)
                } catch (e: Exception) {
                    result.error("PDF_RENDERER_ERROR", e.message, null)
                }
            }
            5 -> {
                val container = first as ViewGroup
                val animationEffect = third as androidx.fragment.app.e_2.a_2
                // Ends the view's transition on the container before the call on animationEffect
                // is made.
                container.endViewTransition(second as View)
                animationEffect.c.a.c(animationEffect)
            }
            6 -> {
                val transitionEffect = third as androidx.fragment.app.e_2.e_3
                androidx.fragment.app.k0_2.a(
                    (first as SpecialEffectsController.Operation).c,
                    (second as SpecialEffectsController.Operation).c,
                    transitionEffect.o,
                    transitionEffect.n
                )
            }
            7 -> androidx.fragment.app.r0_2.g(second as View, third as Rect)
            // Case 8 blocks until second's future completes; see finishWork.
            8 -> finishWork()
            9 -> {
                // Same queue update as case 1, for the mediaplayer, mediasource and mediaanalytics
                // classes.
                val mediaPeriodQueue = first as mediaplayer.MediaPeriodQueue
                val list = (second as ImmutableList.Builder<mediasource.MediaPeriodId>).build()
                val collector = mediaPeriodQueue.analyticsCollector as mediaanalytics.DefaultAnalyticsCollector
                val player = collector.player!!
                val tracker = collector.queueTracker!!
                tracker.queue = ImmutableList.copyOf(list)
                if (!list.isEmpty()) {
                    tracker.playingPeriod = list[0]
                    tracker.readingPeriod = third as mediasource.MediaPeriodId
                }
                if (tracker.currentPlayerPeriod == null) {
                    tracker.currentPlayerPeriod = mediaanalytics.DefaultAnalyticsCollector.QueueTracker.findCurrentPlayerPeriod(
                        player, tracker.queue, tracker.playingPeriod, tracker.period
                    )
                }
                tracker.updateTimelines(player.getCurrentTimeline())
            }
            10 -> {
                // Same forwarding as case 2, for the mediaplayer classes.
                val eventListener = (first as mediaplayer.MediaSourceList.ForwardingEventListener).sourceList.eventListener
                val pair = second as Pair<*, *>
                val windowIndex = pair.first as Int
                val periodId = pair.second as mediasource.MediaPeriodId
                (eventListener as mediaanalytics.DefaultAnalyticsCollector).onError(windowIndex, periodId, third as Exception)
            }
            11 -> {
                // Same as case 3, for the mediaevents classes.
                val dispatcher = first as mediaevents.ErrorEventDispatcher
                val windowIndex = dispatcher.windowIndex
                val listener = second as mediaevents.ErrorEventListener
                val exception = third as Exception
                listener.onError(windowIndex, dispatcher.periodId, exception)
            }
            // Cases 12 to 15 pass their three fields unchanged to static methods on the WebView
            // client classes.
            12 -> WebViewClientProxyApi.WebViewClientCompatImpl.p(
                first as WebViewClientProxyApi.WebViewClientCompatImpl,
                second as WebView,
                third as ClientCertRequest
            )
            13 -> WebViewClientProxyApi.WebViewClientCompatImpl.A(
                first as WebViewClientProxyApi.WebViewClientCompatImpl,
                second as WebView,
                third as WebResourceRequest
            )
            14 -> WebViewClientProxyApi.WebViewClientImpl.s(
                first as WebViewClientProxyApi.WebViewClientImpl,
                second as WebView,
                third as WebResourceRequest
            )
            15 -> WebViewClientProxyApi.WebViewClientImpl.j(
                first as WebViewClientProxyApi.WebViewClientImpl,
                second as WebView,
                third as ClientCertRequest
            )
            16 -> {
                // Case 16 and the else branch forward load data the same way, each with its own
                // package's dispatcher and listener.
                val dispatcher = first as mediasource.SourceEventDispatcher
                val windowIndex = dispatcher.windowIndex
                val loadData = third as mediasource.MediaLoadData
                (second as mediasource.SourceEventListener).onLoadData(windowIndex, dispatcher.periodId, loadData)
            }
            else -> {
                // Reached for every index not matched above, including negative values and values
                // of 17 or higher.
                val dispatcher = first as exosource.SourceEventDispatcher
                val windowIndex = dispatcher.windowIndex
                val loadData = third as MediaLoadData
                (second as exosource.SourceEventListener).onLoadData(windowIndex, dispatcher.periodId, loadData)
            }
        }
    }
}
