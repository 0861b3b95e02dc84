package com.quanorix.inglesespanol

import android.app.Dialog
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as the launcher does: the launch intent that the package manager resolves from the
 * manifest. [count], unless null, is first stored under "inicio" (0 is a fresh install); the top-level
 * state of TraductorActivity.kt, which outlives one test in Robolectric's sandbox, starts as in a new
 * process. Returns once the activity has read the stored count.
 */
fun launchApp(count: Int? = 1): TraductorActivity = launchScreen(count).get()

/** [launchApp]'s screen with its controller, which can recreate it as a rotation does. */
fun launchScreen(count: Int? = 1): ActivityController<TraductorActivity> {
    selectChange = false
    inputMicPressed = false
    inputPlayPressed = false
    starRating = false
    translationCount = -1
    val app = RuntimeEnvironment.getApplication()
    if (count != null) runBlocking { app.dataStore.edit { it[intPreferencesKey(TraductorActivity.INICIO_COOKIES)] = count } }
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(TraductorActivity::class.java.name, intent.component!!.className)
    val screen = Robolectric.buildActivity(TraductorActivity::class.java, intent).setup()
    idleUntil("the stored count to reach the activity") { translationCount == (storedCount() ?: 0) }
    return screen
}

/** The count stored under "inicio". */
fun storedCount(): Int? = runBlocking {
    RuntimeEnvironment.getApplication().dataStore.data.first()[intPreferencesKey(TraductorActivity.INICIO_COOKIES)]
}

/** Runs the main looper until [done] holds; the app's work on Dispatchers.IO posts back to it. */
fun idleUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The dialogs that [activity] has shown and not hidden. */
fun shownDialogs(activity: TraductorActivity): List<Dialog> = ShadowDialog.getShownDialogs()
    .filter { (it.context as ContextWrapper).baseContext === activity && it.isShowing }

fun TraductorActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun TraductorActivity.enterText(id: Int, text: String) = findViewById<TextView>(id).setText(text)
fun TraductorActivity.click(id: Int) = findViewById<View>(id).performClick()
/** The drawable resource that an ImageView shows. */
fun imageOf(view: ImageView) = shadowOf(view.drawable).createdFromResId
fun TraductorActivity.image(id: Int) = imageOf(findViewById(id))
fun TraductorActivity.goOffline() =
    shadowOf(getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
