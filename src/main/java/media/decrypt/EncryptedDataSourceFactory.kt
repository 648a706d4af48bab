package media.decrypt

import L2.m_2
import L2.n_2
import L2.u_2
import android.content.Context

class EncryptedDataSourceFactory(
    private val context: Context,
    private val keyEncryptionKey: ByteArray?,
    private val keyEncryptionIv: ByteArray?,
    private val contentKey: ByteArray?,
    private val contentIv: ByteArray?
) : m_2 {
    
    /**
     * Each call builds a new upstream factory from context. The returned source keeps its first
     * upstream and the factory, and takes fresh upstreams for decryption.
     */
    override fun a(): n_2 {
        val upstreamFactory = u_2.a_2(context)
        val upstream = upstreamFactory.a()
        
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
