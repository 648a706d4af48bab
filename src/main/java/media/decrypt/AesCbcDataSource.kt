package media.decrypt

import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.C
import android.net.Uri
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts upstream bytes with AES/CBC/PKCS5Padding into the caller's buffer. Constructor key and
 * IV apply only when both are given.
 */
class AesCbcDataSource(
    private val upstreamDataSource: DataSource,
    keyBytes: ByteArray? = null,
    ivBytes: ByteArray? = null
) : DataSource {
    
    private var cipher: Cipher? = null
    private var upstreamStream: DataSourceInputStream? = null
    private var cipherStream: CipherInputStream? = null
    /**
     * Public so a factory can set them after construction. They must be set before the first read,
     * because the cipher is built once and kept until close.
     */
    var key: ByteArray = ByteArray(16)
    var iv: ByteArray = ByteArray(16)
    
    init {
        if (keyBytes != null && ivBytes != null) {
            key = keyBytes
            iv = ivBytes
        }
    }

    override fun open(dataSpec: DataSpec): Long {
        upstreamStream = DataSourceInputStream(upstreamDataSource, dataSpec).apply { open() }
        // The plaintext is shorter than the upstream by its padding, so its length is unknown.
        return C.LENGTH_UNSET.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        return try {
            // Initialize cipher if not already done
            if (cipher == null) {
                val keySpec = SecretKeySpec(key, "AES")
                val ivSpec = IvParameterSpec(iv)
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
                    init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
                    cipherStream = CipherInputStream(upstreamStream, this)
                }
            }

            // The whole upstream is one CBC stream, so reads may take any size: the padding is
            // removed only at its end, and -1 follows the last plaintext byte.
            cipherStream!!.read(buffer, offset, length)
        } catch (e: Exception) {
            throw IOException("解密失败", e)
        }
    }

    override fun close() {
        upstreamDataSource.close()
        // After reopening, the next read starts again from the original IV.
        cipher = null
    }

    override fun getUri(): Uri? {
        return upstreamDataSource.uri
    }

    override fun getResponseHeaders(): Map<String, List<String>> {
        return emptyMap()
    }

    override fun addTransferListener(transferListener: TransferListener) {
        upstreamDataSource.addTransferListener(transferListener)
    }
}
