/*
 * Gson model of a series; releaseDate keeps its camelCase key, while the other multi-word keys are
 * snake_case.
 */
package com.example.unitv.models

import com.google.gson.annotations.SerializedName

data class Series(
    @SerializedName("series_id") val seriesId: Int,
    val name: String,
    val cover: String,
    val rating: String?,
    @SerializedName("last_modified") val lastModified: String?,
    @SerializedName("releaseDate") val releaseDate: String?
)
