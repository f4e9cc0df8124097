package com.torrino.live

import androidx.compose.ui.window.singleWindowApplication
import com.torrino.live.ui.LiveRoom

// Arguments: the stream id, then the ws room if any
fun main(args: Array<String>) = singleWindowApplication { LiveRoom(args[0], args.getOrElse(1) { "" }) }
