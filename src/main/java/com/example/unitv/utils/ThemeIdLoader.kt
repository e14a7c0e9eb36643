package com.example.unitv.utils

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Reads the theme id from the saved app info; null when there is none or no ThemeManager has been set.
 * The arguments stand where the compiled lambda took its arity and continuation; neither is used.
 */
class ThemeIdLoader(arity: Int, completion: Continuation<*>?) : suspend (CoroutineScope) -> Int? {
    override suspend fun invoke(scope: CoroutineScope): Int? =
        ThemeManager.appContext?.let { AppDataUtils.loadAppInfo(it)?.themeId }
}
