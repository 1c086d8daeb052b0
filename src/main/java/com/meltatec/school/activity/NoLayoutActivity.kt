package com.meltatec.school.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Started with FLAG_ACTIVITY_NEW_TASK by the push paths while the app runs: starting it brings the
 * app's task forward, and finishing at once leaves the screen the user was on.
 */
class NoLayoutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
