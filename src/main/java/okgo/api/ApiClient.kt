/*
 * Builds Retrofit services on one shared OkHttpClient.Builder whose interceptors add a JSON
 * content type, an Info header with URL-encoded device data, and full body logging. initDeviceInfo
 * fills that device data and should run before requests are sent, because the header reads the
 * field at request time.
 */
package okgo.api

import com.google.gson.Gson
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import okgo.bean.DeviceInfo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * okhttp工具类
 */

object ApiClient {

    private var deviceInfoJson = ""

    private var encodedDeviceInfo = ""

    /**
     * 配置服务器地址
     */
    var baseUrl = "https://api.app.example/"

    /**
     * Rebuilds each request with both headers added, keeping its method and body, and passes it
     * down the chain.
     */
    private fun addHeaders(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
            .addHeader("Content-Type", "application/json")
            .addHeader("Info", encodedDeviceInfo)
            .method(original.method(), original.body())

        val request = requestBuilder.build()
        return chain.proceed(request)
    }

    private fun createHttpClient(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                addHeaders(chain)
            }
            .connectTimeout(20, TimeUnit.SECONDS)

        // 添加日志拦截器
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs headers and bodies of requests and responses, the Info header included.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        builder.addInterceptor(loggingInterceptor)
        return builder
    }

    /**
     * One builder is created lazily and shared; changes made through getClient apply to clients
     * built afterwards.
     */
    private val httpClient by lazy { createHttpClient() }

    /**
     * 写特殊字符，进行url编码
     */
    private fun urlEncode(str: String, charsetName: String): String {
        var result = ""
        try {
            result = URLEncoder.encode(str, charsetName)
        } catch (e: Exception) {
            // An encoding failure yields an empty string instead of an exception.
            result = ""
            e.printStackTrace()
        }

        return result
    }

    fun getClient(): OkHttpClient.Builder {
        return httpClient
    }

    /**
     * 输出设备信息的json
     */
    fun getDeviceInfoJson(): String {
        return deviceInfoJson
    }

    /**
     * 初始化网络api
     */
    fun <T> createService(serviceClass: Class<T>): T {
        // baseUrl is read here, so changing it affects only services created later; a new client
        // is built on each call, and the scalars converter passes bodies as plain strings.
        return Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .baseUrl(baseUrl)
            .client(
                httpClient.build()
            )
            .build().create(serviceClass)
    }

    /**
     * 初始化设备信息
     */
    fun initDeviceInfo() {
        // Network fields start as zero and empty strings; the language comes from the default
        // locale, such as "en".
        val networkBean = DeviceInfo.NetworkBean(0, "", "", "", "")
        val androidBean = DeviceInfo.AndroidBean()
        val deviceBean =
            DeviceInfo.DeviceBean(androidBean, networkBean, Locale.getDefault().language)
        val deviceInfo = DeviceInfo(deviceBean)
        deviceInfoJson = Gson().toJson(deviceInfo)
        encodedDeviceInfo = urlEncode(deviceInfoJson, "UTF-8")
    }
}
