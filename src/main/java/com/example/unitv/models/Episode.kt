/*
 * Gson model of one episode; its optional info holds the plot and the movie_image picture.
 */
package com.example.unitv.models

import com.google.gson.annotations.SerializedName

data class Episode(
    val id: String,
    @SerializedName("episode_num") val episodeNum: Int,
    val title: String,
    val info: Info?
) {
    data class Info(val plot: String?, @SerializedName("movie_image") val image: String?)
}
