/*
 * Declares the backend's HTTP calls as suspend functions that Retrofit implements, covering
 * mototaxi listings, media uploads, client account actions and trip requests. Each call must run
 * in a coroutine. Relative paths resolve against the configured base URL, and each {name} segment
 * is filled from the matching @Path argument.
 */
package com.ixlalio.sihaymenu3.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface MototaxiService {
    @GET("mototaxi")
    suspend fun getMototaxis(): List<MototaxiLocation>

    /**
     * Multipart upload; a null folder is left out of the request, so the server receives only the
     * file part.
     */
    @Multipart
    @POST("upload/image")
    suspend fun uploadImage(
        @Part file: MultipartBody.Part,
        @Part("folder") folder: RequestBody? = null
    ): UploadResponse

    @Multipart
    @POST("upload/audio")
    suspend fun uploadAudio(
        @Part file: MultipartBody.Part,
        @Part("folder") folder: RequestBody? = null
    ): UploadResponse

    /**
     * Declared as Any, so Gson returns whatever JSON shape comes back, such as a map for an
     * object.
     */
    @DELETE("chat/message/{id}")
    suspend fun deleteMessage(
        @Path("id") id: String
    ): Any

    /**
     * Untyped map reply; Gson decodes its JSON numbers as Double, so callers must cast values.
     */
    @PUT("mototaxi/{id}/foto")
    suspend fun updateProfilePhoto(
        @Path("id") id: String,
        @Body request: UpdatePhotoRequest
    ): Map<String, Any>

    // --- Autenticación de Clientes App ---

    @GET("clientes/check/{phone}")
    suspend fun checkClienteExists(
        @Path("phone") phone: String
    ): Map<String, Any>

    @POST("clientes/register")
    suspend fun registerCliente(@Body request: RegisterClienteRequest): Map<String, Any>

    @POST("clientes/verify-code")
    suspend fun verifyCode(@Body request: VerifyCodeRequest): Any

    /**
     * Only login has a typed reply, and its token and user arrive nullable.
     */
    @POST("clientes/login")
    suspend fun loginCliente(@Body request: LoginClienteRequest): LoginClienteResponse

    @POST("clientes/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): Any

    @POST("clientes/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Any

    @DELETE("clientes/{id}")
    suspend fun deleteCliente(@Path("id") id: String): Map<String, Any>

    // --- Viajes / Solicitudes ---
    @POST("viajes")
    suspend fun createViaje(@Body request: CreateViajeRequest): Map<String, Any>

    @GET("viajes/{id}")
    suspend fun getViaje(@Path("id") id: String): ViajeResponse

    @PUT("viajes/{id}/aceptar")
    suspend fun acceptViaje(
        @Path("id") id: String,
        @Body request: AcceptViajeRequest
    ): Map<String, Any>

    @DELETE("viajes/{id}")
    suspend fun deleteViaje(@Path("id") id: String): Map<String, Any>
}
