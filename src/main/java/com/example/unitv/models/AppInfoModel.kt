/*
 * Gson model of the app info, with the JSON key theme_id mapped to themeId.
 */
package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** What the app-info address serves: the server URLs to choose from, the theme id and the newest version. */
data class AppInfoModel(
    val urls: List<UrlModel>,
    @SerializedName("theme_id") val themeId: Int?,
    val version: Int?
) {
    /**
     * url is the value that applyUrl saves as baseUrl.
     */
    data class UrlModel(val name: String, val url: String)
}
