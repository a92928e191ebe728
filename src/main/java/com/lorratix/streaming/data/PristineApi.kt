/*
 * Declares the Retrofit endpoints for search, catalogue listing and lookup, stream URLs and
 * authentication. Each call suspends and returns the raw JSON body for the caller to interpret.
 * The paged list calls share limit and page query defaults, and Retrofit leaves null optional
 * filters off the request.
 */
package com.lorratix.streaming.data

import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Generic Retrofit surface of the Pristine API; every call returns the raw JSON body. */
interface PristineApi {
    /**
     * term is required, and type is sent only when it is non-null; the default page size is 10
     * rather than the 100 used by the list endpoints.
     */
    @GET("api/v1/search")
    suspend fun search(
        @Query("term") term: String,
        @Query("limit") limit: Int = 10,
        @Query("page") page: Int = 1,
        @Query("type") type: String? = null,
    ): JsonElement

    /**
     * Each entry of include becomes its own with[] parameter, so listOf("a", "b") sends
     * with[]=a&with[]=b, and a null include adds nothing.
     */
    @GET("api/v1/albums")
    suspend fun albums(
        @Query("limit") limit: Int = 100,
        @Query("page") page: Int = 1,
        @Query("artist_id") artistId: String? = null,
        @Query("composer_id") composerId: String? = null,
        @Query("ensemble_id") ensembleId: String? = null,
        @Query("with[]") include: List<String>? = null,
    ): JsonElement

    @GET("api/v1/albums/new")
    suspend fun newAlbums(
        @Query("limit") limit: Int = 100,
        @Query("page") page: Int = 1,
    ): JsonElement

    /**
     * Here include is one non-null string, so exactly one with[] value is sent, "tracks" unless
     * overridden.
     */
    @GET("api/v1/albums/{id}")
    suspend fun album(
        @Path("id") id: String,
        @Query("with[]") include: String = "tracks",
    ): JsonElement

    @GET("api/v1/tracks")
    suspend fun tracks(
        @Query("limit") limit: Int = 100,
        @Query("page") page: Int = 1,
        @Query("artist_id") artistId: String? = null,
        @Query("composer_id") composerId: String? = null,
        @Query("ensemble_id") ensembleId: String? = null,
        @Query("with[]") include: List<String>? = null,
    ): JsonElement

    @GET("api/v1/artists")
    suspend fun artists(
        @Query("limit") limit: Int = 100,
        @Query("page") page: Int = 1,
    ): JsonElement

    @GET("api/v1/artists/{id}")
    suspend fun artist(
        @Path("id") id: String,
    ): JsonElement

    @GET("api/v1/composers")
    suspend fun composers(
        @Query("limit") limit: Int = 100,
        @Query("page") page: Int = 1,
    ): JsonElement

    @GET("api/v1/composers/{id}")
    suspend fun composer(
        @Path("id") id: String,
    ): JsonElement

    @GET("api/v1/ensembles")
    suspend fun ensembles(
        @Query("limit") limit: Int = 100,
        @Query("page") page: Int = 1,
    ): JsonElement

    @GET("api/v1/ensembles/{id}")
    suspend fun ensemble(
        @Path("id") id: String,
    ): JsonElement

    /**
     * By default this sends with[]=album; passing null drops the parameter.
     */
    @GET("api/v1/tracks/{id}")
    suspend fun track(
        @Path("id") id: String,
        @Query("with[]") include: List<String>? = listOf("album"),
    ): JsonElement

    /**
     * Listen: the track's "flac" and "mp3" stream URLs, or Listen's error fields
     * ("error", "message", "reason", "code").
     */
    @GET("api/v1/listen/{trackId}")
    suspend fun listen(
        @Path("trackId") trackId: String,
    ): JsonElement

    @POST("api/v1/authenticate")
    suspend fun authenticate(
        @Body request: LoginRequest,
    ): JsonElement
}
