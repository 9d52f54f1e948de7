/*
 * Declares a Retrofit service in which each endpoint is a suspending POST, so it must be called
 * from a coroutine, and the request DTO is serialized as the body by the configured converter.
 * Each method returns Retrofit's Response wrapper, so an error status comes back as a value
 * instead of an exception. Callers check isSuccessful before reading body(), which is null on
 * failure, with the payload in errorBody().
 */
package com.lansavio.libraryreportsapi.v1.client

import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.lansavio.libraryreportsapi.v1.models.AutocompleteResponseDto
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.GenerateResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeChildrenRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeChildrenResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeRootsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeRootsResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * V1 API for library reports; HTTP-specific Retrofit interface.
 * @suppress
 */
interface LibraryReportsApi {
    
    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's path, and that base
     * URL must end in "/".
     */
    @POST("generate")
    suspend fun generate(@Body dto: GenerateRequestDto): Response<GenerateResponseDto>
    
    @POST("getTemplateSections")
    suspend fun getTemplateSections(@Body dto: GetTemplateSectionsRequestDto): Response<GetTemplateSectionsResponseDto>
    
    @POST("autocomplete")
    suspend fun autocomplete(@Body dto: AutocompleteRequestDto): Response<AutocompleteResponseDto>
    
    @POST("getHierarchyNodeChildren")
    suspend fun getHierarchyNodeChildren(@Body dto: GetHierarchyNodeChildrenRequestDto): Response<GetHierarchyNodeChildrenResponseDto>
    
    @POST("getHierarchyNodeRoots")
    suspend fun getHierarchyNodeRoots(@Body dto: GetHierarchyNodeRootsRequestDto): Response<GetHierarchyNodeRootsResponseDto>
    
    @POST("getHierarchyPaths")
    suspend fun getHierarchyPaths(@Body dto: GetHierarchyPathsRequestDto): Response<GetHierarchyPathsResponseDto>
}
