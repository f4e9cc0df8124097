/*
 * Value holders for gifts, stream details and chat lines.
 */
package com.torrino.live.data

data class Gift(val id: Int, val name: String, val price: Int)

data class StreamInfo(val stream: String, val ws_room: String?)

data class ChatMsg(val user: String, val text: String)
