package com.example.unitv.utils

import helpers.ActivityHelper
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The home screen's background load of the content. The trailing argument stands where the compiled
 * lambda took its continuation; it is not used.
 */
class StartupDataLoader(private val helper: ActivityHelper, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = helper.loadContent()
}
