/*
 * Waits 3000 ms, then sends typing-stop and clears typingStartSent; cancellation during the wait
 * skips both.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun stopTypingAfterDelay(viewModel: GasuriViewModel, chatId: String, typingStartSent: MutableState<Boolean>) {
    delay(3000)
    viewModel.sendTypingStop(chatId)
    typingStartSent.value = false
}
