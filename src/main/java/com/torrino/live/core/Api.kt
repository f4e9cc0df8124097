package com.torrino.live.core

import com.torrino.live.data.Gift
import java.net.URI
import java.net.http.*
import kotlinx.coroutines.future.await

// The backend's address and the user's token are settings
object Api {
    private val client = HttpClient.newHttpClient()
    private val token get() = System.getProperty("live.token").orEmpty()

    fun isLoggedIn() = token.isNotBlank()

    // A gift a line; its index is its id
    suspend fun gifts() = call("gifts").lines().mapIndexed { id, line -> line.split("\t").let { Gift(id, it[0], it[1].toInt()) } }

    // The coins left, or throws the refusal
    suspend fun sendGift(room: String, gift: Gift) = call("send/${gift.id}", room).toInt()

    private suspend fun call(path: String, room: String? = null): String {
        val request = HttpRequest.newBuilder(URI(System.getProperty("live.api", "http://localhost:8080/") + path)).header("Token", token)
        room?.let { request.POST(HttpRequest.BodyPublishers.ofString(it)) }
        val response = client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString()).await()
        return response.body().also { check(response.statusCode() == 200) { it } }
    }
}
