/*
 * Encrypts and decrypts byte arrays with AES in ECB mode and PKCS7 padding, keeping one Cipher and
 * key in shared fields. Every encrypt or decrypt call first runs initCipher to rebuild both from
 * its key bytes, then initialises the cipher for its direction and runs doFinal. Without a key
 * argument both use defaultKey, so data encrypted that way must be decrypted with the same
 * generated key.
 */
package okgo.api

import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec
import kotlin.random.asKotlinRandom

object AesCipher {

    private var cipher: Cipher? = null
    private val algorithm = "AES"
    private val transformation = "$algorithm/ECB/PKCS7Padding"
    private var secretKey: Key? = null

    /**
     * 随机生成的默认加密钥匙
     */
    val defaultKey by lazy {
        // Sixteen ASCII characters, so defaultKey.toByteArray() gives a 16-byte key; lazy makes it
        // on first use and then reuses it.
        randomBase64(16)
    }

    /**
     * 输出一个指定边长的随机值的base64字符串
     */
    fun randomBase64(len: Int): String {
        val base64Char = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
        val random = SecureRandom().asKotlinRandom()
        val sb = StringBuffer()
        for (i in 1..len) {
            // Each character is drawn independently from the 65-character alphabet, '=' included.
            sb.append(base64Char.random(random))
        }
        return sb.toString()
    }

    /**
     * 初始化必须的Cipher对象
     * @param key 加密钥匙
     */
    private fun initCipher(key: ByteArray) {
        var aesKey = key
        // Pads the key with zero bytes up to the next multiple of 16: 5 bytes become 16, 20 become
        // 32, while 16 or 32 pass unchanged.
        if (aesKey.size % 16 != 0) {
            val newKey = ByteArray(16 * (aesKey.size / 16 + (if (aesKey.size % 16 != 0) 1 else 0)))
            Arrays.fill(newKey, 0.toByte())
            System.arraycopy(aesKey, 0, newKey, 0, aesKey.size)
            aesKey = newKey
        }
        secretKey = SecretKeySpec(aesKey, algorithm)
        try {
            cipher = Cipher.getInstance(transformation)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        }

    }

    /**
     * 解密
     * @param raw 需要解密的文本进行解密
     * @param keyBytes 加密钥匙
     */
    fun decrypt(raw: ByteArray?, keyBytes: ByteArray = defaultKey.toByteArray()): ByteArray? {
        initCipher(keyBytes)
        var result: ByteArray? = null
        try {
            // Any failure here, including a null cipher or bad input, is printed and leaves result
            // null.
            cipher!!.init(Cipher.DECRYPT_MODE, secretKey)
            result = cipher!!.doFinal(raw)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 加密
     * @param raw 需要加密的文本进行加密
     * @param keyBytes 加密钥匙
     */
    fun encrypt(raw: ByteArray?, keyBytes: ByteArray = defaultKey.toByteArray()): ByteArray? {
        initCipher(keyBytes)
        var result: ByteArray? = null
        try {
            cipher!!.init(Cipher.ENCRYPT_MODE, secretKey)
            result = cipher!!.doFinal(raw)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
}
