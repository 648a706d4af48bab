/*
 * Builds one AesCbcDataSource for each createDataSource call, over a fresh upstream from the
 * wrapped factory. It copies the Base64-configured key and IV into that source when both strings
 * are set. The properties are read at creation time, so changing them affects only sources created
 * afterwards.
 */
package media.decrypt

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import android.util.Base64

/**
 * 创建 AesCbcDataSource，AES Key/IV 以 Base64 字符串形式配置。
 */
class Base64AesDataSourceFactory(
    private val baseDataSourceFactory: DefaultDataSource.Factory
) : DataSource.Factory {

    // --- AES 配置 ---
    var encodedKey: String? = null
    var encodedIv: String? = null
    var encodedKeyEncryptionKey: String? = null
    var encodedKeyEncryptionIv: String? = null

    override fun createDataSource(): DataSource {
        val upstream = baseDataSourceFactory.createDataSource()

        // Built without a key or IV, so it keeps its default arrays unless both strings below are
        // set.
        val source = AesCbcDataSource(upstream)

        // --- 从 Base64 配置中恢复 AES Key/IV ---
        val key = encodedKey
        val iv = encodedIv
        val encKeyKey = encodedKeyEncryptionKey
        val encKeyIv = encodedKeyEncryptionIv

        // --- 初始化 AES 参数（用于加密内容） ---
        if (key != null && iv != null) {
            // Malformed Base64 throws IllegalArgumentException out of createDataSource().
            source.key = Base64.decode(key, Base64.DEFAULT)
            source.iv = Base64.decode(iv, Base64.DEFAULT)
        }

        // --- 解码密钥加密密钥（结果未使用） ---
        if (encKeyKey != null && encKeyIv != null) {
            Base64.decode(encKeyKey, Base64.DEFAULT)
            Base64.decode(encKeyIv, Base64.DEFAULT)
        }

        return source
    }
}
