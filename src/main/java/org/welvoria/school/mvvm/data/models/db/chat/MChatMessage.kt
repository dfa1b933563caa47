package org.welvoria.school.mvvm.data.models.db.chat

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * One chat message. Local messages get negative ids until the server answers; sendStatus is
 * pending, uploading, failed, posted, received, seen or deleted.
 */
@Entity(tableName = "message")
class MChatMessage {
    @PrimaryKey
    var id: Int = 0
    var localKey: String? = null
    var localId: Int = 0
    var chatId: Int = 0
    var senderId: Int = 0
    var messageType: Int = 0
    var content: String = ""
    var sendStatus: String = ""
    var sendDate: String = ""
    var createdAt: String = ""
    var isSeen: Boolean = false
    var replyId: Int = 0
    var replayText: String = ""
    var replyName: String = ""
    var localPath: String = ""
    var extraId: String? = null
    var extraTitle: String = ""
    var extra: Long = 0
    var gifImageName: String = ""
    var gifImageUrl: String = ""
    var video: Boolean = false
    var progress: Int = 0
    var template: String? = null
    @Ignore
    var waveForm: List<Int>? = null
}
