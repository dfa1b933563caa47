package org.welvoria.school.model.signalr

/** A tile's social counts pushed by the hub with SUBSCRIBE_TILE_INFO. */
class SignalTileInfoData(
    val isLiked: Boolean? = null,
    val likeCount: Int? = null,
    val commentCount: Int? = null,
    val viewedCount: Int? = null,
    val tileId: Int? = null
)
