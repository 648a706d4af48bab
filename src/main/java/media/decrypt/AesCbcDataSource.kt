package media.decrypt

import L2.N_2
import L2.n_2
import L2.p_2
import android.net.Uri
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts upstream bytes with AES/CBC/PKCS5Padding into the caller's buffer. Constructor key and
 * IV apply only when both are given.
 */
class AesCbcDataSource(
    private val upstreamDataSource: n_2,
    keyBytes: ByteArray? = null,
    ivBytes: ByteArray? = null
) : n_2 {
    
    private var cipher: Cipher? = null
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

    override fun k(dataSpec: p_2): Long {
        return upstreamDataSource.k(dataSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val bytesRead = upstreamDataSource.read(buffer, offset, length)
        if (bytesRead == -1) return -1
        
        val decrypted = try {
            // Initialize cipher if not already done
            if (cipher == null) {
                val keySpec = SecretKeySpec(key, "AES")
                val ivSpec = IvParameterSpec(iv)
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
                    init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
                }
            }

            // Decrypt the data
            cipher!!.doFinal(buffer, offset, bytesRead)
        } catch (e: Exception) {
            throw IOException("解密失败", e)
        }

        // Copy decrypted data back to buffer
        System.arraycopy(decrypted, 0, buffer, offset, decrypted.size)
        // Each read is finished with doFinal, so bytesRead must be whole 16-byte blocks with valid
        // padding. The plaintext is shorter: 32 bytes ending in a full pad block give 16.
        return decrypted.size
    }

    override fun close() {
        upstreamDataSource.close()
        // After reopening, the next read starts again from the original IV.
        cipher = null
    }

    override fun f(): Uri? {
        return upstreamDataSource.f()
    }

    override fun c(): Map<String, List<String>> {
        return emptyMap()
    }

    override fun l(transferListener: N_2) {
        upstreamDataSource.l(transferListener)
    }
}
