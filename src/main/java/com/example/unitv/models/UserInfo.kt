/*
 * The account data kept after login: name, status and an optional expiry.
 */
package com.example.unitv.models

data class UserInfo(
    val username: String?,
    val status: String?,
    /** Expiry in seconds since the epoch; null when the account never expires. */
    val exp_date: Long?
)
