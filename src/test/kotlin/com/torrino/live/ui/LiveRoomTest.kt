/*
 * Drives the LiveRoom screen against the stub Backend over real HTTP, pointing Api at it through
 * the live.api property. Each test sets or clears live.token first, taps gift labels, waits for
 * the resulting text, then checks the room and gift pairs the backend recorded.
 */
package com.torrino.live.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import androidx.compose.ui.test.v2.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.Backend

@OptIn(ExperimentalTestApi::class)
class LiveRoomTest {
    /**
     * Port 0 lets the OS pick a free port, which is read back from the started server.
     */
    private val backend = Backend(0).also { System.setProperty("live.api", "http://localhost:${it.server.address.port}/") }

    private fun ComposeUiTest.tap(text: String, then: String) {
        waitUntilAtLeastOneExists(hasText(text), 30_000)
        onNodeWithText(text).performClick()
        waitUntilAtLeastOneExists(hasText(then), 30_000)
    }

    @Test
    fun signedOutTapToastsAndClosesTheSheet() = runComposeUiTest {
        System.clearProperty("live.token")
        setContent { LiveRoom("s1", "") }
        tap("500 金币", "请先登录后再送礼")
        onNodeWithText("礼物").assertExists()
        assertEquals(listOf<Any>(), backend.sent)
    }

    @Test
    fun signedInTapSendsToTheResolvedRoom() = runComposeUiTest {
        System.setProperty("live.token", "viewer")
        val wsRoom = mutableStateOf(" ")
        setContent { LiveRoom("s1", wsRoom.value) }
        tap("火箭", "金币不足")
        tap("玫瑰", "我：送出 玫瑰")
        wsRoom.value = "r1"
        onNodeWithText("礼物").performClick()
        // Starting from 100 coins, 1 for 玫瑰 and 50 for 跑车 leave 49.
        tap("跑车", "剩余 49 金币")
        onNodeWithText("特效：跑车").assertExists()
        assertEquals(listOf("s1" to "玫瑰", "r1" to "跑车"), backend.sent)
    }
}
