/*
 * Gson model of a live channel; streamId is what PlayerActivity matches and puts into the stream
 * URL.
 */
package com.example.unitv.models

import com.google.gson.annotations.SerializedName

data class LiveStream(
    val name: String?,
    @SerializedName("stream_id") val streamId: Int,
    /** "1" for an adult channel, which asks for the PIN before it plays. */
    @SerializedName("is_adult") val isAdult: String?
)
