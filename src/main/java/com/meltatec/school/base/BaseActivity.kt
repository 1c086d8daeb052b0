package com.meltatec.school.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.util.ActivityManages
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's screens: sets the layout, registers the activity with ActivityManages, then
 * calls initView before initData.
 */
abstract class BaseActivity : AppCompatActivity() {
    val compositeDisposable = CompositeDisposable()
    private var fullScreen = false

    abstract fun setLayoutId(): Int
    abstract fun initView()
    abstract fun initData()

    /** Called before super.onCreate to hide the status bar. */
    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (fullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(setLayoutId())
        ActivityManages.getOrCreateInstance().addActivity(this)
        initView()
        initData()
    }

    fun openActivity(ctx: Context, cls: Class<*>) {
        startActivity(Intent(ctx, cls))
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
