/*
 * Builds a Retrofit instance for one base URL. It pairs an OkHttp client that adds auth headers,
 * tags sockets and times out connect and read after 20 seconds with a Jackson mapper that
 * tolerates unknown fields and unknown enum values.
 */
package com.solvolio.architecture

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper

import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class RetrofitHelper {
    fun createRetrofit(serviceUrl: URL): Retrofit {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(HttpClientAuthInterceptor())
            .socketFactory(taggingSocketFactory)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        // Enum names also match regardless of case, so a JSON value "red" would bind to a constant
        // RED.
        val jackson = ObjectMapper()
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) // disabled or throws on unknown properties
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true) // unknown enum values map to the enum's default value
        return Retrofit.Builder()
            .baseUrl(serviceUrl)
            .addConverterFactory(JacksonConverterFactory.create(jackson))
            .client(okHttpClient)
            .build()
    }

    /**
     * One socket factory per helper, shared by every client this helper builds.
     */
    private val taggingSocketFactory = TaggingSocketFactory()
}
