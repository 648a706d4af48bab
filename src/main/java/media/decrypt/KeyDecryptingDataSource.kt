/*
 * Decrypts a fetched key file with AES/CBC/PKCS5Padding. open passes straight to the upstream.
 * Each read fills a buffer of the requested length from the upstream, decrypts those bytes in one
 * doFinal call and copies the plaintext to the caller. The cipher is built on the first read and
 * dropped on close, so a reopened source builds it again.
 */
package media.decrypt

import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import android.net.Uri
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class KeyDecryptingDataSource(
    private val upstreamDataSource: DataSource,
    private val keyEncryptionKey: ByteArray,
    private val keyEncryptionIv: ByteArray
) : DataSource {
    
    private var cipher: Cipher? = null

    override fun open(dataSpec: DataSpec): Long {
        return upstreamDataSource.open(dataSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // 读取加密的key数据
        val encryptedBuffer = ByteArray(length)
        var bytesRead = upstreamDataSource.read(encryptedBuffer, 0, length)
        
        if (bytesRead == -1) return -1
        // The upstream may hand the key over in several chunks: gather them up to its end, so that
        // the one doFinal below sees the whole ciphertext.
        while (bytesRead < length) {
            val more = upstreamDataSource.read(encryptedBuffer, bytesRead, length - bytesRead)
            // A -1 after some bytes have arrived ends the gathering, and only what was read is
            // decrypted.
            if (more == -1) break
            bytesRead += more
        }
        
        // 初始化解密器（第一次调用时）
        if (cipher == null) {
            try {
                val keySpec = SecretKeySpec(keyEncryptionKey, "AES")
                val ivSpec = IvParameterSpec(keyEncryptionIv)
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
                    init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
                }
            } catch (e: Exception) {
                throw IOException("初始化解密器失败", e)
            }
        }
        
        // 解密key数据
        try {
            // Example: a 32-byte ciphertext whose last block is 16 bytes of padding value 16
            // yields 16 plaintext bytes, so fewer bytes are returned than were read. The copy fits
            // in buffer from offset, because plaintext is never longer than the at most length
            // ciphertext bytes.
            val decrypted = cipher!!.doFinal(encryptedBuffer, 0, bytesRead)
            
            // 复制解密后的数据到输出buffer
            System.arraycopy(decrypted, 0, buffer, offset, decrypted.size)
            
            return decrypted.size
        } catch (e: Exception) {
            throw IOException("解密key失败", e)
        }
    }

    override fun close() {
        upstreamDataSource.close()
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
