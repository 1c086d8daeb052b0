package com.meltatec.school.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Back control of the title bars. Switch "change" (a coloured bar) draws it white, otherwise black.
 */
class CrowView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    companion object {
        @JvmStatic
        var Switch: String = ""
    }

    init {
        if (text.isNullOrEmpty()) text = "<"
    }

    fun setOnItemSelectListener(l: () -> Unit) {
        setOnClickListener { l() }
    }

    override fun onDraw(canvas: Canvas) {
        val color = if (Switch == "change") Color.WHITE else Color.BLACK
        if (currentTextColor != color) setTextColor(color)
        super.onDraw(canvas)
    }
}
