package com.meltatec.school.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView

/**
 * The page screen's right-corner menu button: a tap lists the menu titles.
 */
class RightCornerView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    companion object {
        // "changeRightCorner" on a dark bar (light text), "" on a white bar
        var Switch: String = ""
    }

    override fun onDraw(canvas: Canvas) {
        val color = if (Switch == "changeRightCorner") Color.WHITE else Color.BLACK
        if (currentTextColor != color) setTextColor(color)
        super.onDraw(canvas)
    }

    fun showMenu(titles: List<String>, onPick: (Int) -> Unit) {
        AlertDialog.Builder(context).setItems(titles.toTypedArray()) { _, i -> onPick(i) }.show()
    }
}
