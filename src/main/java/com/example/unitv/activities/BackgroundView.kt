package com.example.unitv.activities

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The home screen's background. */
class BackgroundView(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
