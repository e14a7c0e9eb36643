package com.example.unitv.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A coloured home tile. */
class CoresLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
