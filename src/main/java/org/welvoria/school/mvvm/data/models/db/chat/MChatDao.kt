package org.welvoria.school.mvvm.data.models.db.chat

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.delay
import org.welvoria.school.mvvm.data.models.local.discusscomment.GroupChatIDs
import org.welvoria.school.mvvm.data.models.remote.response.chat.DeliveryChatMessageResponse
import org.welvoria.school.mvvm.data.models.requests.chat.GetChat
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.other.enums.MessageType
import org.joda.time.DateTime

@Dao
interface MChatDao {
    @Query("SELECT * FROM mchat_entries WHERE mchat_entries.deleted == 0 AND mchat_entries.ugroup_chat_id == '' AND id > 0")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getPrivateChatEntries() : LiveData<List<MChatEntry>>

    @Query("SELECT * FROM mchat_entries WHERE mchat_entries.deleted == 0 AND mchat_entries.ugroup_chat_id != '' AND id > 0")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getGroupChatEntries() : LiveData<List<MChatEntry>>

    @Query("SELECT * FROM mchat_entries WHERE mchat_entries.deleted == 0 AND id > 0")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getChatEntries() : LiveData<List<MChatEntry>>

    @Query("SELECT * FROM mchat_entries WHERE mchat_entries.deleted == 0 AND id > 0")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getAllChatsEntries() : List<GetChat>

    @Query("SELECT * FROM mchat_entries WHERE id < 0")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getAllPendingChatEntries() : List<MChatEntry>

    @Query("SELECT * FROM mchat_entries WHERE mchat_entries.deleted == 1 AND id > 0")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getAllDeletedChatEntries() : List<MChatEntry>

    @Query("SELECT * FROM mchat_entries WHERE id = :prevId")
    suspend fun getChatEntryById(prevId: Int) : MChatEntry?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertChatEntry(mChatEntry: MChatEntry)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertChatEntries(chatEntries: List<MChatEntry>)

    @Delete
    suspend fun deleteChatEntry(mChatEntry: MChatEntry)

    @Delete
    suspend fun deleteChatMessage(message: MChatMessage)

    @Query("DELETE FROM message WHERE localKey = :cId")
    suspend fun deleteChatMessageByLocalKey(cId: String)

    @Query("SELECT * FROM message WHERE chatId = :chatId ORDER BY id DESC LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getLastMessage(chatId: Int) : MChatMessage?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChatMessages(chatMessages: MChatMessage)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertDiffMessages(chatMessages: MChatMessage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChatMessage(chatMessages: MChatMessage)

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun updateDeliveryMessageStatus(mChatMessage: MChatMessage)

    @Query("SELECT `message`.*, `user`.* FROM `message` INNER JOIN mchat_member AS `user` ON `message`.`senderId` = `user`.`id` WHERE `message`.`sendStatus` != 'deleted' AND `message`.`chatId` = :chatId ORDER BY createdAt DESC")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getChatMessages(chatId: Int): LiveData<List<VChatMessages>>

    @Query("SELECT * FROM `message` WHERE id = :mId")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getChatMessageById(mId: Int) : MChatMessage?

    @Query("SELECT * FROM `message` WHERE localKey = :localKey")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getChatMessageByLocalKey(localKey: String) : MChatMessage?

    @Transaction
    suspend fun updateChatContentMessage(mId: Int, mContent: String) {
        getChatMessageById(mId)?.let { message ->
            message.content = mContent
            insertChatMessages(message)
        }
    }

    @Query("SELECT * FROM message WHERE sendStatus = :sendStatus AND messageType = :messageType ORDER BY id DESC LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getLocalMessage(sendStatus: String = "pending", messageType: Int) : MChatMessage?

    @Query("SELECT * FROM message WHERE sendStatus = :sendStatus AND messageType = :messageType ORDER BY id DESC LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getLocalFileMessage(sendStatus: String = "uploading", messageType: Int) : MChatMessage?

    @Query("SELECT * FROM message WHERE messageType < 2 and sendStatus = :sendStatus ORDER BY id DESC")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getLocalMessages(sendStatus: String = "pending"):List<MChatMessage>

    @Query("UPDATE message SET content = :fileContent, sendStatus = :sendStatus WHERE localKey == :localKey ")
    suspend fun updateFileMessageContent(fileContent: String, sendStatus: String, localKey: String)

    @Query("SELECT MIN(id) FROM mchat_entries")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getSmallestChatEntryId():Int?

    @Query("UPDATE `message` SET chatId = :cId WHERE chatId = :pId ")
    suspend fun updateChatMessages(cId: Int, pId: Int)

    @Query("UPDATE `message` SET id = :messageId, sendStatus = 'posted' WHERE localKey = :localKey ")
    suspend fun updateChatMessage(messageId: Int, localKey: String)

    @Query("SELECT * FROM `message` WHERE id < 0 ORDER BY id ASC LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getLastLocalChatMessage() : MChatMessage?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChatMember(chatMember: MChatMember)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChatMembers(chatMembers: List<MChatMember>)

    @Delete
    suspend fun deleteChatMember(member: MChatMember)

    @Query("DELETE FROM mchat_member WHERE mChatId = :cId")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun deletePendingMembers(cId: Int)

    @Query("SELECT mchat_member.* FROM mchat_member INNER JOIN members_in_chat ON mchat_member.id = members_in_chat.memberId WHERE members_in_chat.chatId = :chatId")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getMembersInChat(chatId: Int):LiveData<List<MChatMember>>

    @Query("SELECT COUNT(*) FROM members_in_chat WHERE members_in_chat.chatId = :chatId")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getChatMembersCount(chatId: Int):LiveData<Int>

    @Query("SELECT * FROM `mchat_member`")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getAllMembers():List<MChatMember>

    @Query("SELECT * FROM `mchat_member`")
    fun getAllMembersLive():LiveData<List<MChatMember>>

    @Query("SELECT mchat_member.* FROM mchat_member INNER JOIN members_in_chat ON mchat_member.id = members_in_chat.memberId WHERE members_in_chat.chatId = :cId AND members_in_chat.memberId != 1 LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getMemberIdOfTheChat(cId: Int):MChatMember?

    @Query("SELECT mchat_member.* FROM mchat_member INNER JOIN members_in_chat ON mchat_member.id = members_in_chat.memberId WHERE members_in_chat.chatId = :cId AND members_in_chat.memberId != 1 LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getChatUserId(cId: Int):MChatMember?

    @Query("SELECT mchat_member.* FROM mchat_member INNER JOIN members_in_chat ON mchat_member.id = members_in_chat.memberId WHERE members_in_chat.chatId = :cId AND members_in_chat.memberId != 1 LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getMemberOnlineStatus(cId: Int):MChatMember?

    @Query("SELECT mchat_member.* FROM mchat_member INNER JOIN members_in_chat ON mchat_member.id = members_in_chat.memberId WHERE members_in_chat.chatId = :cId LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getMemberByChatId(cId: Int):MChatMember?

    @Query("SELECT * FROM members_in_chat WHERE members_in_chat.chatId = :cId ")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getMemberInChatByChatId(cId: Int):List<MembersInChat>

    @Query("SELECT * FROM members_in_chat WHERE members_in_chat.memberId = :cId ")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getMemberInChatByMemberId(cId: Int):MembersInChat?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMemberInChat(chatMember: MembersInChat)

    @Query("DELETE FROM members_in_chat WHERE chatId = :cId")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun deleteMemberInChatByChatId(cId: Int)

    @Query("DELETE FROM message WHERE chatId = :cId")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun deleteChatMessagesByChatId(cId: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMemberInChat(chatMember: List<MembersInChat>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertToMemberChat(members: MembersInChat)

    @Query("SELECT * FROM mchat_member WHERE id = :cId ")
    suspend fun getMemberById(cId: String):MChatMember?

    @Query("UPDATE message SET isSeen = 1, sendStatus = :status WHERE id = :id")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun updateToSeenChatMessageStatus(id: Int, status: String)

    @Query("UPDATE message SET isSeen = 1 WHERE chatId = :chatId")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun updateToSeenAllChatMessageStatus(chatId: Int)

    @Query("INSERT OR REPLACE INTO unread_message (senderId,chatId,unread_count) VALUES ((SELECT senderId FROM message WHERE chatId = :chatId ORDER BY id DESC LIMIT 1),:chatId,(SELECT COUNT(id) FROM message WHERE isSeen == 0 AND chatId = :chatId))")
    fun resetUnreadMessageEntity(chatId: Int)

    @Query("SELECT IFNULL(SUM(unread_count), 0) FROM unread_message")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    fun getAllUnreadChatMessage(): LiveData<Int>

    @Query("DELETE FROM message WHERE id = :commandId")
    fun deleteMessageCommand(commandId: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroupChatId(groupChatIDs: GroupChatIDs)

    @Query("SELECT * FROM group_chat_ids WHERE groupKey = :chatKey ")
    suspend fun getGroupChatId(chatKey: String): GroupChatIDs?

    // START - For Transaction
    @Transaction
    suspend fun insertChatEntry(mChatEntry: MChatEntry) {
        val smallestChatEntryId = getSmallestChatEntryId()

        if ((smallestChatEntryId != null) && (smallestChatEntryId < 0)) {
            deleteChatEntry(mChatEntry)
            mChatEntry.id = smallestChatEntryId - 1
            upsertChatEntry(mChatEntry)
        } else {
            deleteChatEntry(mChatEntry)
            mChatEntry.id = -1
            upsertChatEntry(mChatEntry)
        }
    }

    @Transaction
    suspend fun insertLocalChatMessage(mChatMessage: MChatMessage,deviceId: String) {
        val localMessage = getLastLocalChatMessage()

        mChatMessage.id = if (localMessage != null) (localMessage.id - 1) else -1
        mChatMessage.localKey = "${mChatMessage.chatId}_${DateTime.now()}_${deviceId}"

        insertChatMessages(mChatMessage)
    }

    @Transaction
    suspend fun updatePendingChatMessages(userId: Int, newId: Int) {
        val member = getMemberById(userId.toString()) ?: return
        val smallestEntryId = getChatEntryById(member.mChatId) ?: return
        updateChatMessages(newId, smallestEntryId.id)
    }

    @Transaction
    suspend fun updateChatEntryRow(appUserId: Int, newId: Int) {
        val userId = getMemberById(appUserId.toString()) ?: return
        val chatEntry = getChatEntryById(userId.mChatId) ?: return
        deleteChatEntry(chatEntry)
        chatEntry.id = newId
        upsertChatEntry(chatEntry)

        val memberInChat = getMemberInChatByChatId(userId.mChatId)
        if (memberInChat.isNotEmpty()) {
            for (member in memberInChat) {
                member.chatId = newId
                insertMemberInChat(member)
            }
        }
    }

    @Transaction
    suspend fun setChatEntryDeleted(cId: Int) {
        val chatEntry = getChatEntryById(cId) ?: return
        deleteChatEntry(chatEntry)
        chatEntry.isDeleted = true

        getMemberByChatId(cId)?.let { member ->
            deleteChatMember(member)
            member.mChatId = 0
            insertChatMember(member)
        }

        upsertChatEntry(chatEntry)

        deleteMemberInChatByChatId(cId)

        deleteChatMessagesByChatId(cId)
    }

    @Query("SELECT * FROM `mchat_member` WHERE mobile = :cId LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun mobileMemberExistanceCheck(cId: String): MChatMember?

    @Query("SELECT * FROM `mchat_member` WHERE mobile = :mobile")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getExistenceMemberByMobile(mobile: String): MChatMember?

    @Query("SELECT appUserId FROM `profile` LIMIT 1")
    @Suppress("AndroidUnresolvedRoomSqlReference")
    suspend fun getProfileAppUserId(): Int

    @Transaction
    suspend fun insertMChatMemberTr(mChatMember: MChatMember){
        val smallestEntryId = getSmallestChatEntryId() ?: return
        mChatMember.mChatId = smallestEntryId

        val list = mutableListOf<MembersInChat>()
        list.add(
            MembersInChat().apply {
                chatId = smallestEntryId
                memberId = mChatMember.id
            }
        )
        list.add(
            MembersInChat().apply {
                chatId = smallestEntryId
                memberId = getProfileAppUserId()
            }
        )

        insertMChatMember(mChatMember)
        insertMemberInChat(list)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMChatMember(mChatMember: MChatMember)

    @Transaction
    suspend fun insertChatMembersTr(chatMembers: List<MChatMember>, chatId: Int, chatType: Int, mobile: String){
        chatMembers.map { mChatMember ->
            deleteChatMember(mChatMember)

            getChatEntryById(mChatMember.mChatId)?.let { chatEntry ->
                deleteChatEntry(chatEntry)
                chatEntry.id = chatId
                upsertChatEntry(chatEntry)
            }

            if((chatType == ForumType.PRIVATE.value) || (chatType == ForumType.PRIVATE_MOBILE.value)){
                mChatMember.mChatId = chatId
            }
            if((chatType == ForumType.PRIVATE_MOBILE.value) && (mobile.isNotEmpty())) {
                mChatMember.mMobile = mobile
            }

            insertChatMember(mChatMember)
        }
    }

    @Transaction
    suspend fun memberAddToChat(members: List<MChatMember>, chatId: Int){
        for (member in members) {
            val mic = MembersInChat().apply {
                this.chatId = chatId
                this.memberId = member.id
            }
            insertToMemberChat(mic)
        }
    }

    @Transaction
    suspend fun memberAddToChatTr(members: List<MChatMember>, chatId: Int){
        for (member in members) {
            val memberInChatId = getMemberInChatByMemberId(member.id)
            val mic = MembersInChat().apply {
                this.chatId = chatId
                this.memberId = member.id
            }
            insertToMemberChat(mic)
        }
    }

    @Transaction
    suspend fun updateMChatMember(id: Int) {
        val member = getMemberById(id.toString())
        val smallestChatEntryId = getSmallestChatEntryId()
        if (member == null) return
        deleteChatMember(member)
        member.mChatId = smallestChatEntryId!!
        insertChatMember(member)
    }

    @Transaction
    suspend fun upsertMChatMembersTr(mChatMembers: List<MChatMember>) {
        for (mChatMember in mChatMembers) {
            getMemberById(mChatMember.id.toString())?.let {
                mChatMember.mChatId = it.mChatId
                mChatMember.mMobile = it.mMobile
            }

            insertChatMember(mChatMember)
        }
    }

    @Transaction
    suspend fun updateGroupChatEntryRow(groupChatId: String, newId: Int) {
        val chatEntry = getGroupChatIdChatEntry(groupChatId) ?: return
        deleteChatEntry(chatEntry)
        chatEntry.id = newId
        upsertChatEntry(chatEntry)
    }

    @Transaction
    suspend fun updatePendingChatMessagesGroupChat(ugroupChatId: String, newId: Int) {
        val smallestEntryId = getGroupChatIdChatEntry(ugroupChatId) ?: return
        updateChatMessages(newId, smallestEntryId.id)
    }

    @Query("SELECT * FROM mchat_entries WHERE ugroup_chat_id = :cId")
    suspend fun getGroupChatIdChatEntry(cId: String) : MChatEntry?

    @Transaction
    suspend fun insertListChatMessages(chatMessages: List<MChatMessage>, appUserId: Int) {
        chatMessages.map { message ->
            when(message.messageType){
                MessageType.DELETE.value -> {
                    val oldLocalMessage = getChatMessageByLocalKey(message.localKey!!)
                    oldLocalMessage?.let {
                        if(it.id != message.id) {
                            deleteChatMessageById(it.id)
                            it.id = message.id
                            it.sendStatus = "deleted"
                            insertChatMessages(it)
                            delay(200L)
                            deleteMessageCommand(message.id)
                            deleteChatMessage(it)
                        }
                    }
                }
                else -> {
                    message.sendStatus =
                        when (message.senderId) {
                            appUserId -> {
                                "posted"
                            }
                            else -> {
                                "received"
                            }
                        }
                    message.content?.let { insertDiffMessages(message) }
                }
            }
        }
        if(chatMessages.isNotEmpty()){
            resetUnreadMessageEntity(chatMessages[0].chatId)
        }
    }

    @Query("DELETE FROM mchat_entries WHERE id = :cId")
    suspend fun deleteChatEntryById(cId: Int)

    /**
     * Local messages take negative ids, and a new file message is stored at id 0: the one already
     * there (an upload the server has not answered yet) moves to the next local id first.
     */
    @Query("UPDATE message SET id = (SELECT MIN(id) FROM message) - 1 WHERE id = 0")
    suspend fun increaseLocalMessageAutoId()

    @Query("SELECT IFNULL(MAX(localId), 0) FROM message")
    suspend fun getLocalMessageMaxId(): Int

    @Query("UPDATE message SET progress = :percentage WHERE localKey = :localKey")
    suspend fun updateProgressLocalChat(localKey: String, percentage: Int)

    @Query("UPDATE message SET gifImageName = :fileName WHERE localKey = :localKey")
    suspend fun updategGifFileNameByLocalKey(localKey: String, fileName: String)

    @Query("SELECT * FROM message WHERE chatId = :chatId AND senderId = :senderId AND isSeen == 0 AND messageType == 0")
    suspend fun getNotSeenMessagesBySenderId(senderId: Int, chatId: Int): List<MChatMessage>

    @Transaction
    suspend fun updateDeliveryMessages(deliveryMessages: List<DeliveryChatMessageResponse>){
        deliveryMessages.map { message ->
            when(message.messageType) {
                MessageType.DELETE.value -> {
                    val oldLocalMessage = getChatMessageByLocalKey(message.localKey)
                    oldLocalMessage?.let {
                        if(it.id != message.messageId) {
                            deleteChatMessageById(it.id)
                            it.id = message.messageId
                            it.sendStatus = "deleted"
                            insertChatMessages(it)
                            delay(200L)
                            deleteMessageCommand(message.messageId)
                            deleteChatMessage(it)
                        }
                    }
                }
                else -> {
                    val oldLocalMessage = getChatMessageByLocalKey(message.localKey)
                    oldLocalMessage?.let { it ->
                        if(it.id != message.messageId){
                            deleteChatMessage(it)
                            it.id = message.messageId
                            it.sendStatus = "posted"
                            insertChatMessages(it)
                        }
                    }
                }
            }
        }
    }

    @Transaction
    suspend fun deletePendingRemoveChat(cIds: List<Int>){
        if(cIds.isEmpty()) return

        cIds.map {
            deleteChatEntryById(it)
        }
    }

    @Query("DELETE FROM message WHERE id = :cId")
    suspend fun deleteChatMessageById(cId: Int)

    // END
}
