/*
 * Checks the screen that a fresh install opens on: with count 0, langue1 and ic_flagen1 label the
 * input side, langue2 and ic_flagsp the result side, and the first-run notice shows with CookiesOk
 * on its button.
 */
package com.quanorix.inglesespanol

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TraductorActivityTest {

    @Test
    fun startsWithFrenchOverTheInputItalianOverTheResultAndTheFirstRunNotice() {
        val activity = launchApp(count = 0)
        assertEquals(activity.getString(R.string.langue1), activity.text(R.id.tvIngles))
        assertEquals(activity.getString(R.string.langue2), activity.text(R.id.tvEspanol))
        assertEquals(R.drawable.ic_flagen1, activity.image(R.id.flagEng))
        assertEquals(R.drawable.ic_flagsp, activity.image(R.id.flagSpa))
        // The notice comes only after the stored count is read, so the looper runs until it shows.
        idleUntil("the first-run notice") { shownDialogs(activity).isNotEmpty() }
        val notice = shownDialogs(activity).single()
        assertEquals(activity.getString(R.string.CookiesOk), notice.findViewById<TextView>(R.id.okCookies).text.toString())
    }
}
