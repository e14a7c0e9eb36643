/*
 * Wraps the theme-id lookup as a suspend block; the file read runs on whatever dispatcher calls
 * it.
 */
package com.example.unitv.utils

import kotlinx.coroutines.CoroutineScope

/**
 * Reads the theme id from the saved app info; null when there is none or no ThemeManager has been set.
 */
class ThemeIdLoader : suspend (CoroutineScope) -> Int? {
    override suspend fun invoke(scope: CoroutineScope): Int? =
        ThemeManager.appContext?.let { AppDataUtils.loadAppInfo(it)?.themeId }
}
