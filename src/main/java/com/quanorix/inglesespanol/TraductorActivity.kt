/*
 * Runs a two-box translator screen that sends the text of the input box to a web translation
 * endpoint and shows the answer in the result box, with speech input, spoken playback, sharing and
 * a direction switch. The boolean selectChange sets the direction: it picks the source and target
 * language codes, the labels and the flag images. It is flipped together with a swap of both
 * boxes' contents by changelang. inputMicPressed and inputPlayPressed record which side's button
 * was pressed before SpeechTrans or playAudio reads them. A DataStore integer under "inicio" is
 * watched from onCreate; translate increments it, and the values 0 and 5 open a notice dialog and
 * a rating dialog.
 */
package com.quanorix.inglesespanol

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.jsoup.Jsoup

/** The direction: false translates French (input box) to Italian (result box), true the reverse. */
var selectChange = false
/** Which side's microphone was pressed last: true for the input box. */
var inputMicPressed = false
/** Which side's play button was pressed last: true for the input box. */
var inputPlayPressed = false
/** Set by stars three to five, so that the rating dialog then opens the store listing. */
var starRating = false
/** The translation count, as last read from the DataStore under "inicio". */
var translationCount = 0
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "cookies")

class TraductorActivity : AppCompatActivity() {
    private lateinit var btnMicro : ImageView
    private lateinit var btnMicroRespuesta : ImageView
    private lateinit var btnPlay : ImageView
    private lateinit var btnPlayRespuesta : ImageView
    private lateinit var btnDelete : ImageView
    private lateinit var btnDeleteRespuesta : ImageView
    private lateinit var btnShare : ImageView
    private lateinit var btnShareRespuesta : ImageView
    private lateinit var btnChange : ImageView
    private lateinit var btnTranslate : FloatingActionButton
    private lateinit var tvIngles : TextView
    private lateinit var tvEspanol : TextView
    private lateinit var flagSpa : ImageView
    private lateinit var flagEng : ImageView
    /**
     * Assigned only inside translate, just before it is shown, so it stays uninitialized until a
     * translation with non-empty input starts; reading it anywhere before that would throw.
     */
    internal lateinit var progressBar: ProgressBar
    // la caja de texto donde se va a escribir
    internal lateinit var boxTranslate : EditText
    //donde se va a tener la respuesta
    internal lateinit var boxResultTrans: TextView
    /**
     * One player is reused for every playback; playAudio resets it before giving it a new source.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Points at whichever box a share button chose, boxTranslate or boxResultTrans; share reads
     * it, so each share listener sets it first.
     */
    private lateinit var varCopyShare : TextView
    //Variables de prueba en mircro y en speach
    private lateinit var Speechbox : EditText
    /**
     * Request tag passed to startActivityForResult; onActivityResult writes recognized text only
     * when the returned requestCode equals it.
     */
    private val REQUEST_CODE_SPEECH_INPUT = 1
    /** The collector of the stored count that onCreate starts; onDestroy cancels it. */
    private lateinit var settingJob: Job
    //Cookies
    companion object{
        /**
         * DataStore key of the translation count, read by getSetting and written by the
         * saveCookies calls, so reads and writes meet on one stored integer.
         */
        const val INICIO_COOKIES = "inicio"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setIcon(R.mipmap.ic_launcher)
        setContentView(R.layout.activity_traductor) //layout de la APP
        // Every lateinit view must be bound here, right after setContentView, before initListeners
        // or changelang touch them.
        initComponents()
        //funiones que va a realizar cuando esta creando                              //   **     On creare     **/
        initListeners()
        // Runs once at start so labels and flags match the current selectChange; it also swaps the
        // two boxes, which normally are both empty at this point.
        changelang()
        // se recoge el flow en una coroutina IMPORTANT PARA LOS ASYNC

        settingJob = CoroutineScope(Dispatchers.IO).launch {
            // Collecting on IO keeps the DataStore read off the main thread, and collect keeps
            // receiving a new value after each later write, so dialogs are posted back with
            // runOnUiThread. Example: a fresh install emits 0 and shows the notice; OK stores 1;
            // four translations store 2, 3, 4 and 5, and the emission of 5 opens the rating
            // dialog, which at once stores 6.
            getSetting().collect {value: Int? ->
                value?.let{translationCount = value}
                // Only the exact values 0 and 5 act; any other emitted count only updates
                // translationCount.
                if (value == 0){
                    runOnUiThread{dialogCookie()}
                }else if (value == 5){
                    runOnUiThread{ratingDialog()}
                }
            }
        }
    }
    override fun onDestroy() {
        settingJob.cancel()
        super.onDestroy()
    }
    /**
     * Binds the layout's views and creates the single MediaPlayer; progressBar, varCopyShare and
     * Speechbox are left for the code that uses them.
     */
    private fun initComponents() {                                              //   **     Initcomponetents     **/
        btnMicro = findViewById(R.id.btnMicro)
        btnMicroRespuesta = findViewById(R.id.btnMicroRespuesta)
        btnPlay = findViewById(R.id.btnPlay)
        btnPlayRespuesta = findViewById(R.id.btnPlayRespuesta)
        btnDelete = findViewById(R.id.btnDelete)
        btnDeleteRespuesta = findViewById(R.id.btnDeleteRespuesta)
        btnShare = findViewById(R.id.btnShare)
        btnShareRespuesta = findViewById(R.id.btnShareRespuesta)
        btnChange = findViewById(R.id.btnChange)
        btnTranslate = findViewById(R.id.btnTrasnlate)
        tvEspanol = findViewById(R.id.tvEspanol)
        tvIngles = findViewById(R.id.tvIngles)
        boxTranslate = findViewById(R.id.boxTranslate)
        boxResultTrans = findViewById(R.id.boxResultTrans)
        flagSpa = findViewById(R.id.flagSpa)
        flagEng = findViewById(R.id.flagEng)
        mediaPlayer = MediaPlayer()
    }
    private fun initListeners() {                                               //   **     Inicializando Los botones     **/
        // Sets up a reverse translation: the input is cleared, then the direction flip and
        // changelang's swap move the old result into the input and leave the result box empty.
        boxResultTrans.setOnClickListener{
            boxTranslate.requestFocus() // utilizado para activar el teclo
            val manager = (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            manager.showSoftInput(boxTranslate, 0)
            boxTranslate.setText("")
            selectChange = !selectChange
            changelang()
        }
        // inputMicPressed tells SpeechTrans and onActivityResult which side's microphone was
        // pressed, so it is set before SpeechTrans runs.
        btnMicro.setOnClickListener{
            inputMicPressed = true
            SpeechTrans()}
        btnMicroRespuesta.setOnClickListener{
            inputMicPressed = false
            SpeechTrans()}
        // Playback streams audio from a URL, hence the connectivity check; inputPlayPressed picks
        // which box is read aloud.
        btnPlay.setOnClickListener{
            if(checkForInternet(this)){
                inputPlayPressed = true
                playAudio()}            else
                Toast.makeText(this, R.string.internet, Toast.LENGTH_SHORT).show()}
        btnPlayRespuesta.setOnClickListener{
            if(checkForInternet(this)){
                inputPlayPressed = false
                playAudio()}            else
                Toast.makeText(this, R.string.internet, Toast.LENGTH_SHORT).show()}
        btnDelete.setOnClickListener{
            boxTranslate.setText("")}
        btnDeleteRespuesta.setOnClickListener{
            boxResultTrans.setText("")}
        btnShare.setOnClickListener{
            varCopyShare = boxTranslate
            share()}
        btnShareRespuesta.setOnClickListener{
            varCopyShare = boxResultTrans
            share()}
        // Flipping selectChange alone would leave labels and flags stale; changelang redraws them
        // and swaps the texts.
        btnChange.setOnClickListener{
            selectChange = !selectChange
            changelang()}
        // The check runs first, so this button never calls translate while offline.
        btnTranslate.setOnClickListener{
            if(checkForInternet(this))
                translate()
            else
                Toast.makeText(this, R.string.internet, Toast.LENGTH_SHORT).show()
        }
    }
    /**                                                                 **/
    //**     funcion para checar internet     **//
    /**                                                                 **/
    private fun checkForInternet(context: Context): Boolean {                       // **      CHECK INTERNET **/

        // register activity with the connectivity manager service
        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        // Returns a Network object corresponding to
        // the currently active default data network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From API 23 on, a connection counts only when an active network exists, its
            // capabilities can be read and it uses Wi-Fi or cellular transport; a network with
            // only another transport, such as Ethernet, gives false.
            val network = connectivityManager.activeNetwork ?: return false

            // Representation of the capabilities of an active network.
            val activeNetwork =
                connectivityManager.getNetworkCapabilities(network) ?: return false

            return when {
                // Indicates this network uses a Wi-Fi transport,
                // or WiFi has network connectivity
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

                // Indicates this network uses a Cellular transport. or
                // Cellular has network connectivity
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

                // else return false
                else -> false
            }
        }else{

            // Older releases use the NetworkInfo check instead, treating a missing active network
            // as offline.
            return connectivityManager.activeNetworkInfo?.isConnected ?: false
        }

    }
    /**                                                                 **/
    //**     FUNCIONES PARA TRADUCIR EL TEXTO     **//
    /**                                                                 **/
    private fun translate() {                                                        // **      TRANSLATE       **/
        // The counter is incremented and stored before the empty-text check, so pressing translate
        // with an empty box still advances it; the write runs on IO because saveCookies suspends.
        CoroutineScope(Dispatchers.IO).launch{// contador de traducciones guardado en las cookies
            translationCount +=1
            saveCookies (INICIO_COOKIES, translationCount)
        }

        // Empty input goes no further: no progress bar, no keyboard change, no request.
        if (boxTranslate.text.toString()!=""){
            /**                                                                 **/
            //**     Progress Bar     **//
            /**                                                                 **/
            progressBar = findViewById(R.id.progressBar)
            // The bar becomes visible here and is hidden only inside the parsing loop below, so it
            // stays shown if the response holds no translation segment.
            progressBar.visibility = View.VISIBLE       /// BARRA DE PROGRESO
            /**                                                                 **/
            //**     Cerrar el teclado     **//
            /**                                                                 **/
            val view = this.currentFocus
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Closes the keyboard so the result box is not covered while waiting.
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
            /**                                                                 **/
            //**     Inicializando los datos de la url     **//
            /**                                                                 **/
            var url = "https://translate.google.com/translate_a/single?client=gtx&dt=t&dj=1&1&hl=en-en&ie=UTF-8&oe=UTF-8&inputm=2&otf=2&sl=es&tl=en&q=${boxTranslate.text}"
            //Condicion para entrar en los parametros para escojer el otro idioma
            if (selectChange){
                // selectChange true translates it to fr, false translates fr to it; the text is
                // URL-encoded so spaces and symbols stay inside the single q parameter, e.g. "ciao
                // a tutti" becomes q=ciao+a+tutti.
                url = "https://translate.google.com/translate_a/single?client=gtx&dt=t&dj=1&1&hl=en-en&ie=UTF-8&oe=UTF-8&inputm=2&otf=2&sl=it&tl=fr&q=${URLEncoder.encode(boxTranslate.text.toString(), "utf-8")}"
            }else{
                url = "https://translate.google.com/translate_a/single?client=gtx&dt=t&dj=1&1&hl=en-en&ie=UTF-8&oe=UTF-8&inputm=2&otf=2&sl=fr&tl=it&q=${URLEncoder.encode(boxTranslate.text.toString(), "utf-8")}"
            }
            /**                                                                 **/
            //**     Coroutinas     **//
            /**                                                                 **/
            CoroutineScope(Dispatchers.IO).launch{
                // toma la informacion con jsoup
                /**                                                                 **/
                //**     Jsoup    USO DEL USER AGENT    **//
                /**                                                                 **/
                val doc = try {
                    Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36")
                        .ignoreContentType(true)
                        .execute().body()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                Log.i("!!!!!!!","$doc")
                // The request runs on IO because Jsoup's execute is a blocking network call, and
                // ignoreContentType lets Jsoup accept a body that is not HTML. A failed request (no
                // network, a timeout or an error status) throws, and comes here as a null body too.
                if (doc == null){
                    Log.i("Error", "Error")    // error en caso de que no haya respuesta
                    runOnUiThread{progressBar.visibility = View.INVISIBLE}
                } else{
                    // Parsing and view updates are posted to the main thread, the only thread
                    // allowed to change views.
                    runOnUiThread{
                        var traduccion = ""
                        var document: String = doc
                        // Each pass takes the text between the first {"trans":" marker and the
                        // next ","orig":", appends it, then deletes one occurrence of each marker
                        // so the next pass reaches the following segment. Example: a body with
                        // segments "Ciao" and " mondo" gives traduccion "Ciao" after the first
                        // pass and "Ciao mondo" after the second.
                        while (document.contains("{\"trans\":\"")){
                            traduccion+=document.substringAfter("{\"trans\":\"").substringBefore("\",\"orig\":\"")
                            document = document.replaceFirst("{\"trans\":\"","")
                            document = document.replaceFirst("\",\"orig\":\"", "")

                            // The accumulated text is unescaped on every pass, and the result box
                            // is rewritten each time, so after the last pass it holds the whole
                            // joined translation.
                            var textoFinal = traduccion
                            //Escapar las comillas simples
                            textoFinal = textoFinal.replace("\\u0027","'")
                            Log.i("!!!!aqui",traduccion)
                            Log.i("!!!!aqui",textoFinal)
                            // Turns the two-character sequence backslash-n left from the JSON
                            // string into a real line break, so multi-line input comes back on
                            // separate lines, and the JSON escapes of quotes and backslashes back
                            // into those characters.
                            textoFinal = textoFinal.replace("\\n","\n").replace("\\\"","\"").replace("\\\\","\\")
                            boxResultTrans.text = textoFinal
                            progressBar.visibility = View.INVISIBLE
                        }

                    }
                    val intent = Intent(this@TraductorActivity, TranslateExtract::class.java)
                    Log.i("ANTES", doc.toString())
                    intent.putExtra("EXTRA_NAME", doc.toString())
                    intent.putExtra("EXTRA_TRANS", boxTranslate.text)
                    Log.i("Funciones","$doc")
                }
            }
        }
    }

    /**
     * Both branches swap the texts the same way: the input gets the result box's text and the
     * result box gets the input text read at the start. Only labels and flags depend on
     * selectChange: with false, tvIngles shows langue1 and flagSpa shows ic_flagsp; with true,
     * both are reversed.
     */
    private fun changelang() {                                                  //   **     Change lang for the 2 layaot     **/

        val txBox1 = boxTranslate.text
        if (!selectChange){
            tvIngles.text = getText(R.string.langue1)
            tvEspanol.text = getText(R.string.langue2)
            flagSpa.setImageResource(R.drawable.ic_flagsp)
            flagEng.setImageResource(R.drawable.ic_flagen1)
            boxTranslate.text = boxResultTrans.editableText
            boxResultTrans.text = txBox1
        }
        else{
            tvEspanol.text = getText(R.string.langue1)
            tvIngles.text = getText(R.string.langue2)
            flagSpa.setImageResource(R.drawable.ic_flagen1)
            flagEng.setImageResource(R.drawable.ic_flagsp)
            boxTranslate.text = boxResultTrans.editableText
            boxResultTrans.text = txBox1
        }
    }
    /**                                                                 **/
    //**     Funcion para compartir     **//
    /**                                                                 **/
    fun share() {                                                                        //   **      Funcion para compartir     **/
        // Sends the chosen box's text to a chooser of apps that accept plain text; an empty box
        // does nothing. The null chooser title leaves the system's default heading.
        if (varCopyShare.text.toString()!= ""){
            val txtShare = varCopyShare.text
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, txtShare.toString())
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TITLE, "")
            startActivity(Intent.createChooser(shareIntent, null))
        }
    }
    private fun SpeechTrans() {                                             //   **     Funcion para reconocer la voz     **/
        // Picks the language of the box whose microphone was pressed: fr for the input side when
        // selectChange is false or the result side when it is true, it otherwise; e.g.
        // inputMicPressed false with selectChange false gives it.
        val valLang: String = if (inputMicPressed && !selectChange || !inputMicPressed && selectChange){
            "fr"
        }else{
            "it"
        }
        val speechRecognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechRecognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form")
        speechRecognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE, valLang)
        speechRecognizer.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak to text")

        // With no activity able to handle speech recognition, startActivityForResult throws
        // ActivityNotFoundException, and the catch opens a store listing for a speech package
        // instead.
        try {
            startActivityForResult(speechRecognizer, REQUEST_CODE_SPEECH_INPUT)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {           //   **     Resultado de la funcion de hablar     **/
        super.onActivityResult(requestCode, resultCode, data)
        // This box setup runs before the requestCode check, even for a cancelled result. For the
        // result-side microphone the input is cleared and the direction flipped; changelang then
        // moves the result text into the input and empties the result box, and recognized words
        // are finally written into the input, so speech always lands in boxTranslate.
        if (inputMicPressed)
            Speechbox = boxTranslate
        else{
            Speechbox = boxTranslate
            boxTranslate.setText("")
            selectChange = !selectChange
            changelang()
        }
        if (requestCode == REQUEST_CODE_SPEECH_INPUT) {
            // Only a successful result carrying data is used, and the first entry, the
            // recognizer's best match, replaces the box text.
            if (resultCode == RESULT_OK && null != data) {
                val res: ArrayList<String> =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) as ArrayList<String>
                Speechbox.setText(res[0])
            }
        }
    }
    /**                                                                 **/
    //**     ESTE ES PARA PLAY     **//
    /**                                                                 **/
    private fun playAudio() {
        var speech: String
        // Nothing plays, and no toast appears, when the chosen box is empty.
        if((inputPlayPressed && boxTranslate.text.toString() != "") ||
            (!inputPlayPressed && boxResultTrans.text.toString() != "")
        ){
            var audioUrl : String

            speech = if (inputPlayPressed)
                boxTranslate.text.toString()
            else
                boxResultTrans.text.toString()

            // The same rule as SpeechTrans picks the voice: fr for the input box when selectChange
            // is false or the result box when it is true, it otherwise. The text is URL-encoded
            // into q, e.g. "bonjour à tous" becomes bonjour+%C3%A0+tous.
            audioUrl = if (inputPlayPressed && !selectChange || !inputPlayPressed && selectChange)
                "https://translate.google.com/translate_tts?ie=UTF-8&tl=fr&client=tw-ob&q=${URLEncoder.encode(speech, "utf-8")}"
            else
                "https://translate.google.com/translate_tts?ie=UTF-8&tl=it&client=tw-ob&q=${URLEncoder.encode(speech, "utf-8")}"

            // reset puts the reused player back in its idle state, which setDataSource requires
            // after any earlier playback.
            mediaPlayer.reset()
            mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            try {
                mediaPlayer.setDataSource(audioUrl)
                // prepareAsync returns at once, so the main thread does not wait for the stream;
                // playback starts, and the toast shows, once it is prepared. A failure is only
                // printed and nothing plays.
                mediaPlayer.setOnPreparedListener {
                    mediaPlayer.start()
                    Toast.makeText(applicationContext, "Play", Toast.LENGTH_SHORT).show()
                }
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**                                                                 **/
    //**    Si es primera vez entonces enseñe la informacion     **//
    /**         SetFirst Time Dailog Function ALERT DIALOG          **/
    internal fun dialogCookie(){
        // Shown while the stored value is 0. The link only opens an external page; the OK button
        // stores 1, so the 0 case does not match on later launches.
        val dialogCookie = Dialog(this)
        dialogCookie.setContentView(R.layout.dialog_cookies)
        dialogCookie.show()
        val webCookies = dialogCookie.findViewById<TextView>(R.id.webCookies)
        val okCookies = dialogCookie.findViewById<TextView>(R.id.okCookies)
        //// clik abrir
        webCookies.setOnClickListener{
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/politica-privacidad-google-play/"))
            startActivity(browserIntent)
        }
        /// clik cerrar
        okCookies.setOnClickListener{
            CoroutineScope(Dispatchers.IO). launch{
                saveCookies (INICIO_COOKIES, 1)
            }
            runOnUiThread {dialogCookie.hide()}
        }
    }

    /**         ALERT DIALOG FUNCTION   HERE         **/
    internal fun ratingDialog(){
        // Storing 6 before showing makes the dialog appear once: the flow's next value is 6, which
        // matches neither trigger value.
        CoroutineScope(Dispatchers.IO). launch{
            saveCookies (INICIO_COOKIES, 6)
        }
        val ratingDia = Dialog(this)
        ratingDia.setContentView(R.layout.activity_rating)
        ratingDia.show()
        val textRatingthanks : TextView
        val star1 : ImageView
        val star2 : ImageView
        val star3 : ImageView
        val star4 : ImageView
        val star5 : ImageView

        textRatingthanks = ratingDia.findViewById(R.id.textRatingthanks)
        star1 = ratingDia.findViewById(R.id.star1)
        star2 = ratingDia.findViewById(R.id.star2)
        star3 = ratingDia.findViewById(R.id.star3)
        star4 = ratingDia.findViewById(R.id.star4)
        star5 = ratingDia.findViewById(R.id.star5)
        // Each star fills itself and the stars before it. Only stars three to five set starRating,
        // so only they lead to the store page; stars one and two leave starRating as it was.
        // Inside these lambdas, this is the activity.
        star1. setOnClickListener{
            star1.setImageResource(R.drawable.ic_star_full)
            textRatingthanks.text = getText(R.string.starOk)
            ratingDialogUrlApp(this,ratingDia)
        }
        star2. setOnClickListener{
            star1.setImageResource(R.drawable.ic_star_full)
            star2.setImageResource(R.drawable.ic_star_full)
            textRatingthanks.text = getText(R.string.starOk)
            ratingDialogUrlApp(this,ratingDia)
        }
        star3. setOnClickListener{
            star1.setImageResource(R.drawable.ic_star_full)
            star2.setImageResource(R.drawable.ic_star_full)
            star3.setImageResource(R.drawable.ic_star_full)
            textRatingthanks.text = getText(R.string.starOk)
            starRating = true
            ratingDialogUrlApp(this,ratingDia)
        }
        star4. setOnClickListener{
            star1.setImageResource(R.drawable.ic_star_full)
            star2.setImageResource(R.drawable.ic_star_full)
            star3.setImageResource(R.drawable.ic_star_full)
            star4.setImageResource(R.drawable.ic_star_full)
            textRatingthanks.text = getText(R.string.starOk)
            starRating = true
            ratingDialogUrlApp(this,ratingDia)
        }
        star5. setOnClickListener{
            star1.setImageResource(R.drawable.ic_star_full)
            star2.setImageResource(R.drawable.ic_star_full)
            star3.setImageResource(R.drawable.ic_star_full)
            star4.setImageResource(R.drawable.ic_star_full)
            star5.setImageResource(R.drawable.ic_star_full)
            textRatingthanks.text = getText(R.string.starOk)
            starRating = true
            ratingDialogUrlApp(this,ratingDia)
        }
    }
    /**
     * Waits one second off the main thread so the filled stars and thanks text stay visible, hides
     * the dialog on the UI thread, and then opens the store listing only when starRating is true.
     */
    private fun ratingDialogUrlApp(activity: TraductorActivity, rating: Dialog){
        CoroutineScope(Dispatchers.IO). launch{
            delay(1000)
            activity.runOnUiThread {rating.hide()}
            if (starRating){
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=traducteur.francais.italien")
                )
                activity.startActivity(browserIntent)
            }
        }
        }

    /**
     * Writes one integer under the given key in a single DataStore edit; since edit suspends,
     * callers launch a coroutine on IO. Each write also makes the flow from getSetting emit again.
     */
    internal suspend fun saveCookies(key: String, value:Int){
        dataStore.edit{ infoCookie ->
            infoCookie[intPreferencesKey(key)] = value
        }
    }
    /**
     * Emits the integer stored under INICIO_COOKIES, turning a missing key into 0, so a fresh
     * install reads as 0.
     */
    private fun getSetting(): Flow<Int> {
        return dataStore.data.map{ infoCookie ->
            infoCookie[intPreferencesKey(INICIO_COOKIES)]?:0
        }
    }
    private fun showKeyboard(view: View){
        val manager = (view.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}
