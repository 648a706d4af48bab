/*
 * Picks one of three sources on each open by looking at the URL. Key-looking requests go through
 * KeyDecryptingDataSource, and other requests go through AesCbcDataSource with the content key.
 * Any request whose key and IV pair is missing goes to the plain base source. The chosen source is
 * kept in currentSource, so read, close and getUri act on it until the next close. Each decrypting
 * path takes a new upstream from the factory on every open.
 */
package media.decrypt

import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import android.net.Uri

class EncryptedDataSource(
    private val baseDataSource: DataSource,
    private val baseDataSourceFactory: DefaultDataSource.Factory,
    private val keyEncryptionKey: ByteArray?,
    private val keyEncryptionIv: ByteArray?,
    private val contentKey: ByteArray?,
    private val contentIv: ByteArray?,
) : DataSource {

    private var currentSource: DataSource? = null

    override fun open(dataSpec: DataSpec): Long {
        val url = dataSpec.uri.toString()
        
        // 检查是否是key请求
        val isKeyRequest = url.contains("/conf/") || url.contains("/key") || 
                          (dataSpec.uri.path?.endsWith(".key") == true)
        
        // Example: a URI whose path ends in /a.key is a key request. With keyEncryptionKey and
        // keyEncryptionIv set, it is decrypted. If either is null, it falls through to the last
        // branch and is passed on as fetched.
        val (source, length) = when {
            // key请求，使用keyEncryptionKey解密
            isKeyRequest && keyEncryptionKey != null && keyEncryptionIv != null -> {
                val dataSource = KeyDecryptingDataSource(
                    baseDataSourceFactory.createDataSource(),
                    keyEncryptionKey,
                    keyEncryptionIv
                )
                val len = dataSource.open(dataSpec)
                Pair(dataSource, len)
            }
            
            // 其他请求，使用contentKey解密
            !isKeyRequest && contentKey != null && contentIv != null -> {
                val dataSource = AesCbcDataSource(
                    baseDataSourceFactory.createDataSource(),
                    contentKey,
                    contentIv
                )
                val len = dataSource.open(dataSpec)
                Pair(dataSource, len)
            }
            
            // 无需解密
            else -> {
                val len = baseDataSource.open(dataSpec)
                Pair(baseDataSource, len)
            }
        }
        
        currentSource = source
        return length
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // Before any open, or after close, there is no current source, so read reports end of
        // input.
        return currentSource?.read(buffer, offset, length) ?: -1
    }

    override fun close() {
        currentSource?.close()
        currentSource = null
        // The base source is closed even when a decrypting source served the request.
        baseDataSource.close()
    }

    override fun getUri(): Uri? {
        return currentSource?.uri ?: baseDataSource.uri
    }

    override fun getResponseHeaders(): Map<String, List<String>> {
        return emptyMap()
    }

    override fun addTransferListener(transferListener: TransferListener) {
        baseDataSource.addTransferListener(transferListener)
        // The fresh upstreams that decrypting opens take from the factory get it as well.
        baseDataSourceFactory.setTransferListener(transferListener)
    }
}
