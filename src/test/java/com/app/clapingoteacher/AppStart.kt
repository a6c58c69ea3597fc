package com.app.clapingoteacher

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.clapingoteacher.ui.home.MainActivity
import org.junit.Test

/** The README's start: the backend stand-in, then the launcher screen signed in, its texts printed. */
class AppStart : AppTestBase() {
    @Test
    fun start() {
        signIn()
        val home = launch(MainActivity::class.java)
        fun show(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) println(v.text)
            if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i))
        }
        println("== ${home.javaClass.simpleName} ==")
        show(home.window.decorView)
    }
}
