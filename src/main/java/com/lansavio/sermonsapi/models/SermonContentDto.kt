/*
 * Pairs sermon info with its ordered block list and an import flag.
 */
package com.lansavio.sermonsapi.models

data class SermonContentDto(
    val info: SermonInfoDto? = null,
    val blocks: List<SermonBlockDto>? = null,
    val `import`: Boolean? = null,
)
