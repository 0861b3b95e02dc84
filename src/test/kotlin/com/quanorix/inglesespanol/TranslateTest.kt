/*
 * Translation is driven through the real translate button against TranslateStandIn, whose requests
 * counter and reachable flag the tests read and switch; its server and https routing are set up
 * once per JVM, when the object is first used. translate types text, presses the button and waits
 * for both a result and a hidden progress bar. extract instead fetches an endpoint body with Jsoup
 * and passes it to TranslateExtract under "EXTRA_NAME", so that screen is checked on its own.
 */
package com.quanorix.inglesespanol

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    private val standIn = TranslateStandIn.start()

    private fun translate(activity: TraductorActivity, text: String): String {
        activity.enterText(R.id.boxTranslate, text)
        activity.click(R.id.btnTrasnlate)
        val bar = activity.findViewById<View>(R.id.progressBar)
        // Both conditions are awaited because the result text can appear before the bar is hidden.
        idleUntil("the translation") { activity.text(R.id.boxResultTrans).isNotEmpty() && bar.visibility == View.INVISIBLE }
        return activity.text(R.id.boxResultTrans)
    }

    @Test
    fun translatesFrenchSentencesIntoItalianJoined() {
        // The endpoint answers with one entry per sentence, each keeping its trailing space, and
        // the result joins their translations in order.
        assertEquals("Buongiorno il mondo. Il gatto mangia del pane.",
            translate(launchApp(), "Bonjour le monde. Le chat mange du pain."))
    }

    @Test
    fun afterTheSwitchTranslatesItalianIntoFrench() {
        val activity = launchApp()
        activity.click(R.id.btnChange)
        assertEquals("Le chat boit eau.", translate(activity, "Il gatto beve acqua."))
    }

    @Test
    fun emptyInputSendsNothingShowsNoBarButCounts() {
        val activity = launchApp(count = 2)
        // The request count is read before the press and compared after it, so requests from
        // earlier tests don't matter.
        val sent = standIn.requests
        activity.click(R.id.btnTrasnlate)
        // An empty press still raises the stored count from 2 to 3, yet leaves the bar hidden and
        // sends nothing.
        idleUntil("the count to be stored") { storedCount() == 3 }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(sent, standIn.requests)
    }

    @Test
    fun withoutNetworkShowsTheInternetToastAndSendsNothing() {
        val activity = launchApp()
        activity.goOffline()
        val sent = standIn.requests
        activity.enterText(R.id.boxTranslate, "Bonjour.")
        activity.click(R.id.btnTrasnlate)
        assertEquals(activity.getString(R.string.internet), ShadowToast.getTextOfLatestToast())
        // The pause gives a request time to arrive before the count is compared; an offline press
        // also leaves the stored count at 1.
        Thread.sleep(200)
        assertEquals(sent, standIn.requests)
        assertEquals(1, storedCount())
    }

    /** What TranslateExtract shows for the endpoint's body for the French text [query], given URL-encoded. */
    private fun extract(query: String): String {
        // The query is appended already URL-encoded, and this https call is routed to the loopback
        // server in the same way as the app's.
        val body = Jsoup.connect("https://translate.google.com/translate_a/single?client=gtx&dt=t&dj=1&sl=fr&tl=it&q=" +
            query).ignoreContentType(true).execute().body()
        val intent = Intent(RuntimeEnvironment.getApplication(), TranslateExtract::class.java).putExtra("EXTRA_NAME", body)
        val extract = Robolectric.buildActivity(TranslateExtract::class.java, intent).setup().get()
        return extract.findViewById<TextView>(R.id.boxResultTrans).text.toString()
    }

    @Test
    fun extractShowsTheJoinedUnescapedTranslationOfTheBody() {
        assertEquals("Ciao l'ami.\nGrazie.", extract("Salut+l%27ami.%0AMerci."))
    }

    @Test
    fun percentAndPlusSignsComeBackAsTheyAre() {
        // Both through the app and through a hand-encoded query, '%' and '+' must come back
        // unchanged after encoding and the body.
        assertEquals("Ciao, 100% + 1.", translate(launchApp(), "Salut, 100% + 1."))
        assertEquals("Ciao, 100% + 1.", extract("Salut%2C+100%25+%2B+1."))
    }

    @Test
    fun aRequestThatFailsHidesTheBarAndLeavesTheResultBox() {
        val activity = launchApp()
        val bar = activity.findViewById<View>(R.id.progressBar)
        activity.enterText(R.id.boxTranslate, "Bonjour.")
        // When unreachable, the https connection throws; the flag is reset in finally because
        // TranslateStandIn is one object shared by every test in the JVM.
        standIn.reachable = false
        try {
            activity.click(R.id.btnTrasnlate)
            // The bar shows right after the press, before the failing request ends.
            assertEquals(View.VISIBLE, bar.visibility)
            idleUntil("the bar to hide") { bar.visibility == View.INVISIBLE }
        } finally {
            standIn.reachable = true
        }
        assertEquals("", activity.text(R.id.boxResultTrans))
    }

    @Test
    fun extractWithoutTheExtraLeavesTheBoxAsTheLayoutHasIt() {
        // Built without the extra, TranslateExtract leaves the result box empty, as the layout has
        // it.
        val extract = Robolectric.buildActivity(TranslateExtract::class.java).setup().get()
        assertEquals("", extract.findViewById<TextView>(R.id.boxResultTrans).text.toString())
    }
}
