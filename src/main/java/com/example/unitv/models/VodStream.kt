/*
 * One VOD of the server's list; Gson maps its snake_case JSON keys onto the camelCase fields here.
 */
package com.example.unitv.models

import com.google.gson.annotations.SerializedName

data class VodStream(
    @SerializedName("stream_id") val streamId: Int,
    val name: String,
    @SerializedName("stream_icon") val streamIcon: String,
    val rating: String?,
    /** When the VOD was added: seconds or milliseconds since the epoch, as text. */
    val added: String?
)
