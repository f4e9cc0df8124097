/*
 * Renders one cell of a gift picker grid and sends the tapped gift. The class holds the screen's
 * shared state holders and a coroutine scope. invoke reads the gift at index i, shows its name and
 * price, and on click does one of two things: it stops a logged-out user with a toast, or it
 * resolves the room and launches sendGift. sendGift gets callbacks that write the toast, gift
 * effect and sheet visibility state.
 */
package com.torrino.live.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrino.live.core.Api
import com.torrino.live.data.ChatMsg
import com.torrino.live.data.Gift
import com.torrino.live.data.StreamInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class GiftItemContent(
    private val info: State<StreamInfo?>,
    private val scope: CoroutineScope,
    private val gifts: MutableState<List<Gift>>,
    private val toast: MutableState<String>,
    private val showGift: MutableState<Boolean>,
    private val msgs: SnapshotStateList<ChatMsg>,
    private val giftFx: MutableState<GiftFx?>
) {
    @Composable
    fun LazyGridItemScope.invoke(i: Int) {
            // The index must lie within the current gifts list. Reading value during composition
            // makes the cell recompose when the list is replaced. The gift captured here is the
            // one the click later sends.
            val gift = gifts.value[i]
            Column(
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .border(1.dp, Color(0xFFEDF1F6), RoundedCornerShape(10.dp))
                    .background(Color(0xFFFAFBFD))
                    .clickable {
                        // A logged-out tap ends here: it sets the toast, closes the gift sheet and
                        // never calls sendGift.
                        if (!Api.isLoggedIn()) {
                            toast.value = "请先登录后再送礼"
                            showGift.value = false
                            return@clickable
                        }
                        // A blank ws room falls back to the stream id; a missing one yields ""
                        val room = info.value?.ws_room?.let { it.ifBlank { info.value?.stream } }.orEmpty()
                        // The click handler is not a suspend context, so the send runs in the
                        // passed scope. The room is fixed before launch, so a later change to the
                        // stream info does not affect this send.
                        scope.launch {
                            sendGift(room, gift, msgs, { toast.value = it }, { giftFx.value = it }, { showGift.value = false })
                        }
                    }
                    .padding(vertical = 11.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(gift.name, color = Tokens.textMain, fontSize = 11.5.sp, maxLines = 1)
                Spacer(Modifier.height(4.dp))
                Text("${gift.price} 金币", color = Color(0xFFFF8A00), fontSize = 10.sp)
            }
        }

}

object Tokens { val textMain = Color(0xFF1F2329) }

data class GiftFx(val gift: Gift)

// A refusal or a lost backend only toasts
suspend fun sendGift(
    room: String, gift: Gift, msgs: SnapshotStateList<ChatMsg>,
    toast: (String) -> Unit, fx: (GiftFx) -> Unit, close: () -> Unit
) = runCatching { Api.sendGift(room, gift) }.fold({
    msgs += ChatMsg("我", "送出 ${gift.name}")
    fx(GiftFx(gift))
    toast("剩余 $it 金币")
    close()
}, { toast("${it.message}") })

// The live room: chat, toast, effect, then the gift sheet or its button
@Composable
fun LiveRoom(stream: String, wsRoom: String) {
    val gifts = remember { mutableStateOf(listOf<Gift>()) }
    val toast = remember { mutableStateOf("") }
    val showGift = remember { mutableStateOf(true) }
    val msgs = remember { mutableStateListOf<ChatMsg>() }
    val giftFx = remember { mutableStateOf<GiftFx?>(null) }
    val content = GiftItemContent(rememberUpdatedState(StreamInfo(stream, wsRoom)), rememberCoroutineScope(), gifts, toast, showGift, msgs, giftFx)
    LaunchedEffect(Unit) { gifts.value = Api.gifts() }
    Column {
        msgs.forEach { Text("${it.user}：${it.text}") }
        Text(toast.value)
        giftFx.value?.let { Text("特效：${it.gift.name}") }
        if (showGift.value) LazyVerticalGrid(GridCells.Fixed(4)) { items(gifts.value.size) { with(content) { invoke(it) } } }
        else Button({ showGift.value = true }) { Text("礼物") }
    }
}
