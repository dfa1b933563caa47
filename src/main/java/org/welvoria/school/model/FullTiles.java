/*
 * Room entity of the tiles table, one row per tile keyed by the server's id, so a stored tile
 * cannot appear twice. Only likeCount has a getter and setter, and liked a setter; every other
 * column is used as a public field.
 */
package org.welvoria.school.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A tile as the server sends it and the tiles table keeps it. */
@Entity(tableName = "tiles")
public class FullTiles {
    @PrimaryKey public int serverId;
    public int parentId;
    public int order;
    /**
     * Columns such as title start as empty strings, while description, coverJson, tags and the
     * colors stay null until set.
     */
    public String title = "";
    public String description;
    public String event = "";
    public String eventData = "";
    public String coverUrl = "";
    public String coverJson;
    public String bgCoverUrl;
    public String backgroundImage = "";
    public String beforeVideo = "";
    public String share = "";
    public String tags;
    public String barColor;
    public String barFontColor;
    public long price;
    public boolean priceActive;
    public int preReqId;
    public boolean liked;
    public int likeCount;
    public int comments;
    public int cmCount;
    public int viewCount;
    public int tileImageWidth;
    public int tileImageHeight;
    public int percentWidth;
    public boolean needCrop;

    public void setLiked(boolean liked) { this.liked = liked; }

    public int getLikeCount() { return likeCount; }

    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
}
