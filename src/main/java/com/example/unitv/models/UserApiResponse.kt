package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** The player API's reply to a login: `{"user_info": {...}}`. */
data class UserApiResponse(@SerializedName("user_info") val userInfo: UserInfo?)
