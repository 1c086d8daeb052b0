package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Starts activities; com.meltatec.school.utlis.ActivityStarter is this object. */
object ActivityUtils {
    /** A non-Activity context starts the activity in a new task. */
    @JvmStatic
    @JvmOverloads
    fun startActivity(context: Context?, cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(context, cls)
        if (bundle != null) intent.putExtras(bundle)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context!!.startActivity(intent)
    }

    @JvmStatic
    fun startActivityWithExtras(context: Context?, cls: Class<*>, bundle: Bundle?) = startActivity(context, cls, bundle)
}
