/*
 * Stand-in, for the tests and the README's start, of the web translation endpoint that the app calls
 * (https://translate.google.com/translate_a/single), which can't be reached here. It answers on this
 * machine's loopback, and a java.net.URLStreamHandlerFactory sends the JVM's https requests to it, so
 * the app's own Jsoup call with its own URL reaches it. It translates word by word between French and
 * Italian with the glossary in glossaire-fr-it.txt beside this file; a word the glossary lacks comes
 * back as it is.
 */
package com.quanorix.inglesespanol

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler

object TranslateStandIn {
    private val frIt = HashMap<String, String>()
    private val itFr = HashMap<String, String>()
    private val server: HttpServer
    /** The loopback port that the JVM's https requests go to. */
    val port: Int
    /** How many requests have reached the endpoint. */
    @Volatile var requests = 0
    /** False makes every https request fail to connect, as when the network drops. */
    @Volatile var reachable = true
    private val sentencePattern = Regex("""(?s).+?(?:[.!?]+\s*|\n\s*|$)""")
    private val wordPattern = Regex("""\p{L}+(?:'\p{L}+)?""")

    init {
        javaClass.getResourceAsStream("/glossaire-fr-it.txt")!!.bufferedReader().forEachLine { line ->
            val pair = line.split('\t')
            if (!line.startsWith("#") && pair.size == 2) {
                frIt.putIfAbsent(pair[0], pair[1])
                itFr.putIfAbsent(pair[1], pair[0])
            }
        }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/translate_a/single") { exchange -> answer(exchange) }
        server.start()
        port = server.address.port
        try {
            URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") ToLoopback else null }
        } catch (alreadySet: Error) {
            // One factory a JVM: a second copy of this class keeps the first one's routing.
        }
    }

    /** Starts the stand-in once for this JVM; later calls only return it. */
    fun start(): TranslateStandIn = this

    private object ToLoopback : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection {
            if (!reachable) throw ConnectException("network is unreachable")
            return URL("http", InetAddress.getLoopbackAddress().hostAddress, port, url.file).openConnection()
        }
    }

    private fun answer(exchange: HttpExchange) {
        requests++
        val params = (exchange.requestURI.rawQuery ?: "").split('&').map { it.split('=', limit = 2) }
            .filter { it.size == 2 }.associate { (k, v) -> k to URLDecoder.decode(v, "UTF-8") }
        val sl = params["sl"]
        val glossary = when {
            sl == "fr" && params["tl"] == "it" -> frIt
            sl == "it" && params["tl"] == "fr" -> itFr
            else -> null
        }
        val body = if (glossary == null) {
            "unsupported language pair"
        } else {
            val sentences = sentencePattern.findAll(params["q"] ?: "").map { it.value }
                .filter { it.isNotEmpty() }.joinToString(",") { orig ->
                    """{"trans":"${json(translate(orig, glossary))}","orig":"${json(orig)}"}"""
                }
            """{"sentences":[$sentences],"src":"$sl"}"""
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(if (glossary == null) 400 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun translate(sentence: String, glossary: Map<String, String>): String =
        wordPattern.replace(sentence) { match ->
            val found = glossary[match.value.lowercase()] ?: return@replace match.value
            if (match.value[0].isUpperCase()) found.replaceFirstChar { it.uppercaseChar() } else found
        }

    private fun json(text: String): String = buildString {
        for (c in text) when (c) {
            '"' -> append("\\\"")
            '\\' -> append("\\\\")
            '\n' -> append("\\n")
            '\'' -> append("\\u0027")
            else -> if (c < ' ') append("\\u%04x".format(c.code)) else append(c)
        }
    }
}
