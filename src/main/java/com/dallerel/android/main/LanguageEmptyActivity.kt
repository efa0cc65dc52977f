/*
 * A trampoline activity with no UI. Each launch starts MainActivityManager's current main activity
 * class and finishes at once, so only the main activity remains.
 */
package com.dallerel.android.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class LanguageEmptyActivity : AppCompatActivity() {

    companion object {

        fun startSelf(context: Context) {
            val intent = Intent(context, LanguageEmptyActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, MainActivityManager.currentMainActivityClass())
        startActivity(intent)
        finish()
    }
}
