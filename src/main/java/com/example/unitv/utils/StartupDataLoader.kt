/*
 * Wraps ActivityHelper.loadContent as a suspend block over a CoroutineScope, ignoring the scope it
 * is given.
 */
package com.example.unitv.utils

import helpers.ActivityHelper
import kotlinx.coroutines.CoroutineScope

/**
 * The home screen's background load of the content.
 */
class StartupDataLoader(private val helper: ActivityHelper) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = helper.loadContent()
}
