package com.meltatec.school.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The app's plain button (retry, skip, start). */
class StateButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
