/*
 * Supplies the day's Christian history section. requestAndSaveDtoToCache asks the library reports
 * client for it, keyed by today's month and day, and stores the first matching section in a
 * DtoCache. getChristianHistorySectionOutputDto only reads that cache, so reads return data only
 * after a request has succeeded. Offline, the request returns early and reads fall back to
 * whatever was saved before.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.ApplicationFamily
import com.lansavio.libraryreportsapi.v1.models.ChristianHistorySectionOutputDto
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Calendar
import java.util.Locale

object ChristianHistoryManager {
    private val libraryReportsClient = HttpClientLibraryReports()
    private val dtoCache = DtoCache("ChristianHistoryManager", "ChristianHistorySectionOutput", ChristianHistorySectionOutputDto::class.java)

    val dayOfYearReference: String
        get() {
            val today = DateUtility.getToday(Locale.getDefault())
            // Calendar.MONTH is zero-based, so 1 is added: on March 5 this yields "dayofyear.3.5".
            return "dayofyear.${today.get(Calendar.MONTH) + 1}.${today.get(Calendar.DAY_OF_MONTH)}"
        }

    fun getChristianHistorySectionOutputDto(): ChristianHistorySectionOutputDto? {
        return dtoCache.getUnexpiredCachedDto()
    }

    suspend fun requestAndSaveDtoToCache() {
        dtoCache.isExpiredOrEmpty()
        // Offline, nothing is requested and the saved entry stays as it was.
        if (!ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            return
        }

        val sectionInputDto = SectionInputDto(kind = SectionKind.CHRISTIANHISTORY)
        // Only the exact product name "Verbum" selects VERBUM; every other name falls back to
        // LOGOS.
        val application = if (CommonLogosServices.getProductConfiguration().productName == "Verbum") ApplicationFamily.VERBUM else ApplicationFamily.LOGOS
        val generateRequestDto =
            GenerateRequestDto(
                key = ReportKeyDto(uavReference = dayOfYearReference),
                language = Locale.getDefault().toLanguageTag(),
                applicationFamily = application,
                sections = listOf(sectionInputDto))

        val generateResponseDto = libraryReportsClient.generate(generateRequestDto)

        // A null anywhere in the chain (no response, no body, no sections or no CHRISTIANHISTORY
        // section) leaves dto null, so a failed request never overwrites the saved entry.
        val dto = generateResponseDto?.body()?.sections?.firstOrNull { it.kind == SectionKind.CHRISTIANHISTORY }?.christianHistory
        if (dto != null) {
            dtoCache.saveToCache(dto, DateUtility.getToday())
        }
    }
}
