/*
 * For each call, creates an EncryptedDataSource with a new DefaultDataSource.Factory for the
 * context. It passes both that factory and one source made from it, so the plain path and the
 * decrypting paths draw the same kind of upstream. The four key arrays are handed on as given,
 * nulls included.
 */
package media.decrypt

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import android.content.Context

class EncryptedDataSourceFactory(
    private val context: Context,
    private val keyEncryptionKey: ByteArray?,
    private val keyEncryptionIv: ByteArray?,
    private val contentKey: ByteArray?,
    private val contentIv: ByteArray?
) : DataSource.Factory {
    
    override fun createDataSource(): DataSource {
        val upstreamFactory = DefaultDataSource.Factory(context)
        val upstream = upstreamFactory.createDataSource()
        
        return EncryptedDataSource(
            baseDataSource = upstream,
            baseDataSourceFactory = upstreamFactory,
            keyEncryptionKey = keyEncryptionKey,
            keyEncryptionIv = keyEncryptionIv,
            contentKey = contentKey,
            contentIv = contentIv
        )
    }
}
