package com.quanorix.inglesespanol

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class TranslateExtract: AppCompatActivity() {

    // el propósito de esta clase es extraer el mensaje traducido para que solo se muestre la parte que interesa en esta app.
    // el json con los datos se devuelve con muchos datos separados, en este caso extraigo la traducción.

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traductor)

        val resultView: TextView = findViewById(R.id.boxResultTrans)
        val extras = intent.extras
        val extracted = extras?.getString("EXTRA_NAME") ?: ""

        var txt = ""
        var remaining = extracted

        // A missing extra gives "", so the loop is skipped and the view keeps its layout text.
        while (remaining.contains("{\"trans\":\"")){
            txt += remaining.substringAfter("{\"trans\":\"").substringBefore("\",\"orig\":\"")
            // Dropping the first marker pair moves the next pass to the next segment; without it
            // the loop never ends.
            remaining = remaining.replaceFirst("{\"trans\":\"", "").replaceFirst("\",\"orig\":\"", "")
            // All text gathered so far is unescaped, so the last pass shows every segment joined.
            val unescaped = txt.replace("\\u0027","'")

            Log.i("!!!!aqui", txt)
            Log.i("!!!!aqui", unescaped)

            resultView.text = unescaped.replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\")
        }
    }
}
