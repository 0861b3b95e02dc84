/*
 * Each test launches TraductorActivity with launchApp or launchScreen, which clear the shared
 * top-level flags and store a start count, then presses views by id and checks texts, flag
 * drawables, started intents, the activity's media player, toasts and dialogs. Speech results are
 * fed back through the shadow's receiveResult. Work the app moves off the main thread is awaited
 * with idleUntil, which keeps running the main looper. The count given at launch decides whether
 * the first-run notice or the rating dialog can show.
 */
package com.quanorix.inglesespanol

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The translator screen's buttons and its two dialogs, pressed in the running app. */
@RunWith(RobolectricTestRunner::class)
class ScreenTest {

    /**
     * One press of btnChange sets selectChange and moves every label, flag and box text to the
     * other side: langue1 and ic_flagen1 start over the input, so afterwards langue2 and ic_flagsp
     * sit there, and "Bonjour." and "Ciao." trade boxes.
     */
    @Test
    fun switchFlipsTheDirectionLabelsFlagsAndTexts() {
        val app = launchApp()
        app.enterText(R.id.boxTranslate, "Bonjour.")
        app.enterText(R.id.boxResultTrans, "Ciao.")
        app.click(R.id.btnChange)
        assertTrue(selectChange)
        assertEquals(app.getString(R.string.langue2), app.text(R.id.tvIngles))
        assertEquals(app.getString(R.string.langue1), app.text(R.id.tvEspanol))
        assertEquals(R.drawable.ic_flagsp, app.image(R.id.flagEng))
        assertEquals(R.drawable.ic_flagen1, app.image(R.id.flagSpa))
        assertEquals("Ciao.", app.text(R.id.boxTranslate))
        assertEquals("Bonjour.", app.text(R.id.boxResultTrans))
    }

    /**
     * Unlike btnChange, a tap on the result box reverses the direction without swapping: the
     * result becomes the input and the old input "Bonjour." is dropped, not moved.
     */
    @Test
    fun tapOnTheResultMakesItTheInputOfTheReverseDirection() {
        val app = launchApp()
        app.enterText(R.id.boxTranslate, "Bonjour.")
        app.enterText(R.id.boxResultTrans, "Ciao.")
        app.click(R.id.boxResultTrans)
        assertTrue(selectChange)
        assertEquals("Ciao.", app.text(R.id.boxTranslate))
        assertEquals("", app.text(R.id.boxResultTrans))
    }

    @Test
    fun microphonesAskInTheirSideLanguageAndRecognizedWordsLandInTheInput() {
        val app = launchApp()
        app.enterText(R.id.boxTranslate, "Bonjour.")
        app.click(R.id.btnMicro)
        // With selectChange false, the input-side microphone asks the recognizer for "fr"; the
        // result-side one below asks for "it".
        val french = shadowOf(app).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, french.intent.action)
        assertEquals("fr", french.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // A cancelled result with no data leaves the typed input as it was.
        shadowOf(app).receiveResult(french.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Bonjour.", app.text(R.id.boxTranslate))

        app.enterText(R.id.boxResultTrans, "Ciao.")
        app.click(R.id.btnMicroRespuesta)
        val italian = shadowOf(app).nextStartedActivityForResult
        assertEquals("it", italian.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // Two candidates are returned; only the first, "buona notte", may reach the input.
        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("buona notte", "buona"))
        shadowOf(app).receiveResult(italian.intent, Activity.RESULT_OK, heard)
        // A result from the result-side microphone flips the direction, so the heard Italian
        // becomes the input and the result box is cleared.
        assertTrue(selectChange)
        assertEquals("buona notte", app.text(R.id.boxTranslate))
        assertEquals("", app.text(R.id.boxResultTrans))
    }

    @Test
    fun withoutARecognizerTheMicrophoneOpensTheSpeechPackageListing() {
        val app = launchApp()
        // With checkActivities on, Robolectric's startActivity throws for any intent that nothing
        // resolves, so the recognizer intent fails as on a device that has none.
        shadowOf(app.application).checkActivities(true)
        val listing = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"))
        // A ResolveInfo registered for exactly the listing intent lets that one intent resolve
        // while the recognizer intent still does not.
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(listing, store)
        app.click(R.id.btnMicro)
        // Only the data URI is compared, so flags or a package that the app adds to the view
        // intent don't affect the test.
        assertEquals(listing.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun playGivesTheSharedPlayerTheSpeechUrlOfItsSideAndStartsOnceItIsPrepared() {
        val app = launchApp()
        // The expected URLs put the side's language in tl and the box text, form-encoded, in q:
        // spaces become '+' and 'à' its UTF-8 percent form.
        val tts = "https://translate.google.com/translate_tts?ie=UTF-8&tl="
        app.enterText(R.id.boxTranslate, "bonjour à tous")
        app.enterText(R.id.boxResultTrans, "ciao")
        for ((button, url) in listOf(R.id.btnPlay to "${tts}fr&client=tw-ob&q=bonjour+%C3%A0+tous",
                                     R.id.btnPlayRespuesta to "${tts}it&client=tw-ob&q=ciao")) {
            // MediaInfo(1000, 2000) gives this source a 1000 ms duration and a 2000 ms preparation
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 2000))
            // Cleared on each pass so that the toast checked below comes from this press.
            ShadowToast.reset()
            app.click(button)
            assertEquals(DataSource.toDataSource(url), shadowOf(app.mediaPlayer).dataSource)
            // PREPARING right after the click shows that preparation runs asynchronously and the
            // start waits for it; on the second pass the same player has gone from STARTED back to
            // PREPARING with the new source.
            assertEquals("the click waited for the stream", ShadowMediaPlayer.State.PREPARING, shadowOf(app.mediaPlayer).state)
            // Advancing the main looper's clock by the 2000 ms delay completes preparation, after
            // which the player must be started and the "Play" toast shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(app.mediaPlayer).state)
            assertEquals("Play", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun playWithAnEmptyBoxPlaysNothingAndOfflineShowsTheInternetToast() {
        val app = launchApp()
        // With both boxes empty the press shows no toast and never gives the player a source.
        app.click(R.id.btnPlayRespuesta)
        assertNull(ShadowToast.getLatestToast())
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(app.mediaPlayer).state)
        // goOffline clears the active network, so a press with text in the box now toasts
        // R.string.internet, and the player still stays IDLE.
        app.goOffline()
        app.enterText(R.id.boxTranslate, "bonjour")
        app.click(R.id.btnPlay)
        assertEquals(app.getString(R.string.internet), ShadowToast.getTextOfLatestToast())
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(app.mediaPlayer).state)
    }

    @Test
    fun deleteButtonsClearTheirBox() {
        val app = launchApp()
        app.enterText(R.id.boxTranslate, "Bonjour.")
        app.enterText(R.id.boxResultTrans, "Ciao.")
        // Each delete button empties only its own box; the result box keeps "Ciao." until its own
        // button is pressed.
        app.click(R.id.btnDelete)
        assertEquals("", app.text(R.id.boxTranslate))
        assertEquals("Ciao.", app.text(R.id.boxResultTrans))
        app.click(R.id.btnDeleteRespuesta)
        assertEquals("", app.text(R.id.boxResultTrans))
    }

    @Test
    fun shareSendsTheBoxTextInAChooserAndAnEmptyBoxNothing() {
        val app = launchApp()
        app.enterText(R.id.boxResultTrans, "Ciao.")
        app.click(R.id.btnShareRespuesta)
        // The result-side share starts a chooser that wraps a text/plain ACTION_SEND carrying the
        // box text.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Ciao.", send.getStringExtra(Intent.EXTRA_TEXT))
        // The input box is empty here; the chooser was already taken above, so null means this
        // press started nothing.
        app.click(R.id.btnShare)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun firstRunNoticeLinksThePrivacyPageAndOkStoresOneForGood() {
        // A stored count of 0 brings the first-run notice, which shows only after the count has
        // been read off the main thread.
        val app = launchApp(count = 0)
        idleUntil("the first-run notice") { shownDialogs(app).isNotEmpty() }
        val notice = shownDialogs(app).single()
        notice.findViewById<View>(R.id.webCookies).performClick()
        assertEquals(Uri.parse("https://developer.example/politica-privacidad-google-play/"), shadowOf(app).nextStartedActivity.data)
        notice.findViewById<View>(R.id.okCookies).performClick()
        // OK must both store 1 and hide the notice; the looper runs until both have happened.
        idleUntil("OK to be stored and the notice hidden") { storedCount() == 1 && shownDialogs(app).isEmpty() }
        // A null count keeps the stored 1, and launchScreen returns only after the activity has
        // read it, so the relaunched screen sees what OK stored.
        val again = launchApp(count = null)
        assertTrue(shownDialogs(again).isEmpty())
    }

    @Test
    fun aRecreatedScreenLeavesTheNoticeToTheNewOne() {
        // launchScreen keeps the controller so that the same launch can be recreated as a rotation
        // would.
        val screen = launchScreen()
        val old = screen.get()
        screen.recreate()
        // Writing 0 through the old activity after recreate puts the store back into the first-run
        // state; the notice must then show on the new screen only.
        runBlocking { old.saveCookies(TraductorActivity.INICIO_COOKIES, 0) }
        idleUntil("the notice on the new screen") { shownDialogs(screen.get()).isNotEmpty() }
        // The pause and the extra looper run let any late work from the old screen post a dialog
        // before the old screen is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownDialogs(old).isEmpty())
    }

    /**
     * Presses star number star (1 to 5) on the single shown rating dialog, checks the thanks text,
     * waits for the dialog to close and returns each star's drawable resource id in order;
     * pressing 2 should give two full stars, then three empty ones.
     */
    private fun starsAfter(app: TraductorActivity, star: Int): List<Int> {
        val rating = shownDialogs(app).single()
        val stars = listOf(R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5).map { rating.findViewById<ImageView>(it) }
        stars[star - 1].performClick()
        assertEquals(app.getString(R.string.starOk), rating.findViewById<TextView>(R.id.textRatingthanks).text.toString())
        idleUntil("the rating dialog to close") { !rating.isShowing }
        return stars.map(::imageOf)
    }

    @Test
    fun ratingOpensOnceAtTheFifthCountAndALowStarOnlyClosesIt() {
        val app = launchApp(count = 4)
        assertTrue(shownDialogs(app).isEmpty())
        // From a stored 4, one press of translate with an empty input must bring the rating dialog
        // and a stored 6, while TranslateTest shows a plain press from 2 storing 3.
        app.click(R.id.btnTrasnlate)
        idleUntil("the rating dialog and the count 6") { shownDialogs(app).size == 1 && storedCount() == 6 }
        val full = R.drawable.ic_star_full
        val empty = R.drawable.ic_star
        assertEquals(listOf(full, full, empty, empty, empty), starsAfter(app, 2))
        // A low star must start no activity; the pause gives a late start time to appear before
        // the null check.
        Thread.sleep(200)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(shownDialogs(app).isEmpty())
    }

    @Test
    fun aHighStarClosesTheRatingAndOpensTheStoreListing() {
        // A stored 5 shows the rating dialog at launch, with no press needed.
        val app = launchApp(count = 5)
        idleUntil("the rating dialog") { shownDialogs(app).isNotEmpty() }
        val full = R.drawable.ic_star_full
        assertEquals(listOf(full, full, full, full, R.drawable.ic_star), starsAfter(app, 4))
        // The listing starts some time after the dialog closes; peekNextStartedActivity waits for
        // it without taking it, so the next line still gets it.
        idleUntil("the store listing") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=traducteur.francais.italien"),
            shadowOf(app).nextStartedActivity.data)
    }
}
