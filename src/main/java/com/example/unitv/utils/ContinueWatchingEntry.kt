package com.example.unitv.utils

/** Where the user stopped in a series, as saved in `series_continue`. */
data class ContinueWatchingEntry(
    val seriesId: String,
    val episodeId: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val seriesName: String?,
    val coverUrl: String?,
    val episodeTitle: String?
)
