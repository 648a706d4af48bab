package media.decrypt

import L2.N_2
import L2.n_2
import L2.p_2
import L2.u_2
import android.net.Uri

/**
 * Picks a source for each open: key requests decrypt with the key-encryption pair, others with the
 * content pair. If the matching pair is incomplete, baseDataSource serves the bytes unchanged.
 */
class EncryptedDataSource(
    private val baseDataSource: n_2,
    private val baseDataSourceFactory: u_2.a_2,
    private val keyEncryptionKey: ByteArray?,
    private val keyEncryptionIv: ByteArray?,
    private val contentKey: ByteArray?,
    private val contentIv: ByteArray?,
) : n_2 {

    private var currentSource: n_2? = null

    override fun k(dataSpec: p_2): Long {
        // Key requests are matched by substring on the whole URL string, so "/conf/" or "/key"
        // anywhere in the URL, including the query, counts.
        val url = dataSpec.a.toString()
        
        // 检查是否是key请求
        val isKeyRequest = url.contains("/conf/") || url.contains("/key") || 
                          (dataSpec.a.path?.endsWith(".key") == true)
        
        val (source, length) = when {
            // key请求，使用keyEncryptionKey解密
            isKeyRequest && keyEncryptionKey != null && keyEncryptionIv != null -> {
                // Each decrypting open gets a fresh upstream from the factory, so baseDataSource
                // is not opened on this path.
                val dataSource = KeyDecryptingDataSource(
                    baseDataSourceFactory.a(),
                    keyEncryptionKey,
                    keyEncryptionIv
                )
                val len = dataSource.k(dataSpec)
                Pair(dataSource, len)
            }
            
            // 其他请求，使用contentKey解密
            !isKeyRequest && contentKey != null && contentIv != null -> {
                val dataSource = AesCbcDataSource(
                    baseDataSourceFactory.a(),
                    contentKey,
                    contentIv
                )
                val len = dataSource.k(dataSpec)
                Pair(dataSource, len)
            }
            
            // 无需解密
            else -> {
                val len = baseDataSource.k(dataSpec)
                Pair(baseDataSource, len)
            }
        }
        
        currentSource = source
        return length
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // Returns -1 when nothing has been opened yet, or after close.
        return currentSource?.read(buffer, offset, length) ?: -1
    }

    override fun close() {
        currentSource?.close()
        currentSource = null
        // Closed every time, even when a decrypting source served the request.
        baseDataSource.close()
    }

    override fun f(): Uri? {
        return currentSource?.f() ?: baseDataSource.f()
    }

    override fun c(): Map<String, List<String>> {
        return emptyMap()
    }

    override fun l(transferListener: N_2) {
        baseDataSource.l(transferListener)
    }
}
