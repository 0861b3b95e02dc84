package com.quanorix.inglesespanol

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        val app = launchApp(count = 0)
        idleUntil("the first-run notice") { shownDialogs(app).isNotEmpty() }
        println("== ${app.title}")
        println("notice: ${shownDialogs(app).single().findViewById<TextView>(R.id.webCookies).text}")
        app.enterText(R.id.boxTranslate, System.getProperty("texte", "Bonjour le monde."))
        app.click(R.id.btnTrasnlate)
        idleUntil("the translation") { app.text(R.id.boxResultTrans).isNotEmpty() }
        fun flag(id: Int) = app.resources.getResourceEntryName(app.image(id))
        println("${flag(R.id.flagEng)} ${app.text(R.id.tvIngles)}: ${app.text(R.id.boxTranslate)}")
        println("${flag(R.id.flagSpa)} ${app.text(R.id.tvEspanol)}: ${app.text(R.id.boxResultTrans)}")
    }
}
