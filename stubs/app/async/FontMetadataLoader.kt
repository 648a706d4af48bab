// Stand-in for emoji2's background font loading: FontMetadataLoader reads the emoji font from its
// provider on loadingExecutor and hands the bytes to the callback.
package app.async

import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

class BackgroundFontLoader(@JvmField val context: Context)

abstract class MetadataLoadCallback {
    abstract fun onLoaded(metadata: ByteArray)
    abstract fun onFailed(throwable: Throwable)
}

class FontMetadataLoader(private val context: Context, private val provider: ProviderInfo) {
    @JvmField val lock = Any()
    @JvmField var loadingExecutor: Executor? = null

    fun load(callback: MetadataLoadCallback) {
        synchronized(lock) { loadingExecutor!! }.execute {
            try {
                val font = context.contentResolver.openInputStream(Uri.parse("content://${provider.authority}"))!!
                callback.onLoaded(font.use { it.readBytes() })
            } catch (e: Throwable) {
                callback.onFailed(e)
            }
        }
    }

    companion object {
        /** The loader for the content provider that answers the emoji font action, or null. */
        @JvmStatic fun find(context: Context): FontMetadataLoader? {
            val providers = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            return providers.firstOrNull()?.let { FontMetadataLoader(context, it.providerInfo) }
        }
    }
}

class ExecutorBoundCallback(
    private val callback: MetadataLoadCallback,
    private val executor: ThreadPoolExecutor
) : MetadataLoadCallback() {
    override fun onLoaded(metadata: ByteArray) = try { callback.onLoaded(metadata) } finally { executor.shutdown() }

    override fun onFailed(throwable: Throwable) = try { callback.onFailed(throwable) } finally { executor.shutdown() }
}
