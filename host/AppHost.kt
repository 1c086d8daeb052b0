/*
 * Drives the app through up to eight screens in a Robolectric test. It starts from the launcher
 * intent, builds and sets up each activity with the intent it was given, and prints its class,
 * title and visible texts, plus those of a dialog still showing. It then writes a PNG of the
 * screen and uses the activity that screen started as the next intent. Under app.start=user the
 * store is seeded before launch.
 */
package host

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.CommonVar
import app.util.SpUtils
import com.meltatec.school.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The host's part of a start (README): launches the app from the launcher activity the manifest
 * declares, follows each screen it opens, prints the screen's activity, title and texts, and saves
 * a screenshot of it under target/screens. -Dapp.start=fresh (a new install) or user (a saved,
 * logged-in local user).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost : AppTest() {
    @Test
    fun start() {
        if (System.getProperty("app.start", "fresh") == "user") {
            savedLocalUser()
            // Saved before any activity is built, so the first screen already reads English as the
            // language choice.
            SpUtils.putString(CommonVar.LANGUAGE, "english")
        }
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val dir = File("target/screens").apply { mkdirs() }
        var n = 0
        // A null intent ends the run, and n stops it after the eighth screen even when every
        // screen keeps starting another.
        while (intent != null && n < 8) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // The condition holds once the screen has queued a start of another activity; peeking
            // leaves that intent queued for the read at the end of the loop.
            idleUntil(3000) { shadowOf(activity).peekNextStartedActivity() != null }
            n++
            val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            println("== screen $n: ${cls.name}, title \"${activity.title}\"")
            texts(activity.window.decorView).forEach { println("   text: $it") }
            dialog?.window?.decorView?.let { texts(it).forEach { t -> println("   dialog: $t") } }
            val view = activity.window.decorView
            // A view not yet laid out can measure 0, which createBitmap rejects, so each side is
            // raised to at least 1.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Names sort in screen order: the third screen, of a class named LoginActivity, is
            // saved as 03-LoginActivity.png.
            val png = File(dir, "%02d-%s.png".format(n, cls.simpleName))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${png.path}")
            // Reading nextStartedActivity removes the queued intent; it is null when the screen
            // started nothing, which ends the loop.
            intent = shadowOf(activity).nextStartedActivity
            dialog?.dismiss()
        }
    }

    /**
     * Collects non-blank texts depth first in child order; a hidden group drops its whole subtree,
     * and Buttons and EditTexts count because they are TextViews.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
