/*
 * Gson model of a category; SerializedName maps the snake_case keys to camelCase properties.
 */
package com.example.unitv.models

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("parent_id") val parentId: Int
)
