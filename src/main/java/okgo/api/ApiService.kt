/*
 * Declares one POST call sending a raw string body with two headers, returning the response text.
 */
package okgo.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 接口api
 */

interface ApiService {
    @POST("v1/api/kvna")
    suspend fun postPayload(
        @Body body: String,
        @Header("secret-key") secretKey: String,
        @Header("x-api-path") path: String
    ): String
}
