/* Stand-in for the live backend, on the JDK's HTTP server. Each token starts with 100 coins. */
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class Backend(port: Int) {
    private val gifts = listOf("玫瑰" to 1, "跑车" to 50, "火箭" to 500)
    private val coins = mutableMapOf<String, Int>()
    val sent = mutableListOf<Pair<String, String>>() // room to gift name

    val server = HttpServer.create(InetSocketAddress(port), 0).apply {
        createContext("/") { exchange ->
            val token = exchange.requestHeaders.getFirst("Token").orEmpty()
            val gift = exchange.requestURI.path.removePrefix("/send/").toIntOrNull()?.let(gifts::getOrNull)
            val left = (coins[token] ?: 100) - (gift?.second ?: 0)
            val (status, body) = when {
                exchange.requestURI.path == "/gifts" -> 200 to gifts.joinToString("\n") { "${it.first}\t${it.second}" }
                token.isBlank() -> 401 to "未登录"
                gift == null -> 404 to "没有这个礼物"
                left < 0 -> 402 to "金币不足"
                else -> {
                    coins[token] = left
                    sent += exchange.requestBody.readBytes().decodeToString() to gift.first
                    200 to "$left"
                }
            }
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }
}

fun main(args: Array<String>) { Backend(args[0].toInt()) }
