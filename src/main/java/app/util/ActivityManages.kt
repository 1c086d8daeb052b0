/*
 * Keeps one shared stack of activities in the order addActivity pushed them, so they can be
 * finished singly, all at once, or all but the newest; the companion creates the instance on first
 * request unless setInstance supplied one.
 */
package app.util

import androidx.appcompat.app.AppCompatActivity
import java.util.Stack

class ActivityManages private constructor() {
    /**
     * Null until the first addActivity; the finishing methods dereference it with !!, so an add
     * must come first.
     */
    internal var activityStack  //活动栈
            : Stack<AppCompatActivity>? = null

    //添加Activity到栈
    fun addActivity(activity: AppCompatActivity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    //结束指定的Activity
    fun finishActivity(activity: AppCompatActivity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    //结束所有Activity
    fun finishAllActivity() {
        var i = 0
        val size = activityStack!!.size
        while (i < size) {
            if (null != activityStack!![i]) {
                activityStack!![i].finish()
            }
            i++
        }
        activityStack!!.clear()
    }

    //退出应用: 结束所有被跟踪的Activity
    fun exitApp() = finishAllActivity()

    /**
     * 关闭除了最新压入栈的activity以外的全部Activity
     */
    fun finishAllActivitiesExceptNewest() {
        // Starts one below the top and walks down, so each removal shifts only entries already
        // passed; with three entries it finishes indices 1 then 0.
        var i = activityStack!!.size - 2
        while (i >= 0) {
            finishActivity(activityStack!![i])
            i--
        }
    }

    companion object {
        private var instance: ActivityManages? = null
        fun setInstance(manager: ActivityManages) {
            instance = manager
        }

        fun getInstance(): ActivityManages {
            return getOrCreateInstance()
        }

        fun getOrCreateInstance(): ActivityManages {
            if (instance == null) {
                setInstance(ActivityManages())
            }
            return instance!!
        }
    }
}
