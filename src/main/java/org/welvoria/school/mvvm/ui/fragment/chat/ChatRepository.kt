package org.welvoria.school.mvvm.ui.fragment.chat

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** The older chat list's store: the chats a message arrived in are kept as chat entries. */
class ChatRepository(db: AppDatabase) : BaseRepository(db) {

    suspend fun updateChatEntry(chatId: Int) = db.chatDao.upsertListChatEntry(listOf(ChatEntry().apply { id = chatId }))
}
