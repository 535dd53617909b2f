// Stand-in for the game's config server (POST v1/api/kvna), which can't be had here: it listens on
// 127.0.0.1, decrypts the Base64 body with the key from the secret-key header as okgo.api.AesCipher
// does (AES/ECB, PKCS7 padding: the JDK names it PKCS5Padding; the key zero-padded to 16 bytes),
// accepts only the activation JSON, and answers {"data":{"ul":"<play URL>"}} encrypted with the
// same key and Base64-encoded. Anything else gets 400. The x-api-path header is not read.
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class ConfigServerStub(private val playUrl: String) {

    private val activationKeys =
        listOf("installApp", "timeZone", "language", "country", "mcc", "proxy", "brand", "model", "buildVersion")

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/v1/api/kvna") { exchange ->
            val answer = try {
                check(exchange.requestMethod == "POST")
                val key = exchange.requestHeaders.getFirst("secret-key").toByteArray()
                val body = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(exchange.requestBody.readBytes()))
                val activation = JsonParser.parseString(String(body)).asJsonObject
                check(activationKeys.all { activation.has(it) })
                val data = JsonObject().apply { add("data", JsonObject().apply { addProperty("ul", playUrl) }) }
                Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.toString().toByteArray()))
            } catch (e: Exception) {
                null
            }
            exchange.sendResponseHeaders(if (answer == null) 400 else 200, answer?.size?.toLong() ?: -1)
            answer?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
    }

    private fun cipher(mode: Int, key: ByteArray) = Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
        init(mode, SecretKeySpec(key.copyOf((key.size + 15) / 16 * 16), "AES"))
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
