package com.quanorix.inglesespanol

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start, not one of the tests: Robolectric, the app's host here, starts the app as the
 * launcher does on a fresh install, with the translation stand-in up; the text of -Dtexte is typed
 * into the input box and translate pressed, and the screen is printed.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        TranslateStandIn.start()
        val activity = launchApp(count = 0)
        idleUntil("the first-run notice") { shownDialogs(activity).isNotEmpty() }
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        fun flag(id: Int) = activity.resources.getResourceEntryName(
            shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId)
        println("== ${activity.title}")
        println("notice: ${shownDialogs(activity).single().findViewById<TextView>(R.id.webCookies).text}")
        activity.findViewById<EditText>(R.id.boxTranslate).setText(System.getProperty("texte", "Bonjour le monde."))
        activity.findViewById<View>(R.id.btnTrasnlate).performClick()
        idleUntil("the translation") { text(R.id.boxResultTrans).isNotEmpty() }
        println("${flag(R.id.flagEng)} ${text(R.id.tvIngles)}: ${text(R.id.boxTranslate)}")
        println("${flag(R.id.flagSpa)} ${text(R.id.tvEspanol)}: ${text(R.id.boxResultTrans)}")
    }
}
