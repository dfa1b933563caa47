/*
 * Tiles nest: childs holds each tile's sub-tiles, to any depth. The fields without @Expose
 * (clicked, isShow, tileStatus and imageView) keep screen state outside the JSON. imageView is
 * also transient, so Java serialization of this Serializable model skips the view. Equality
 * compares serverId, title, eventData, coverUrl and the like state, while hashCode uses a subset
 * of those fields.
 */
package org.welvoria.school.model;

import android.widget.ImageView;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** One tile of a page as the adapters show it; read with Gson (exposed fields only). */
public class TileAdapterModel implements Serializable {
    @Expose public int id;
    @Expose public int serverId;
    @Expose public int parentId;
    @Expose public int order;
    @Expose public String title = "";
    @Expose public String description;
    @Expose public String event = "";
    @Expose public String eventData = "";
    @Expose public String coverUrl = "";
    @Expose public String coverJson;
    @Expose public String bgCoverUrl;
    @Expose public String backgroundImage = "";
    @Expose public String beforeVideo = "";
    @Expose public String share = "";
    @Expose public String tags;
    @Expose public String barColor;
    @Expose public String toolbarFontColor;
    @Expose public long price;
    @Expose public boolean priceActive;
    @Expose public int preReqId;
    @Expose public boolean liked;
    @Expose public int likeCount;
    @Expose public int cmCount;
    @Expose public int viewCount;
    @Expose public int comments;
    @Expose public int tileImageWidth;
    @Expose public int tileImageHeight;
    @Expose public int percentWidth;
    @Expose public boolean needCrop;
    /**
     * Starts empty, so a tile built in code is a leaf that needs no null check.
     */
    @Expose public List<TileAdapterModel> childs = new ArrayList<>();
    public boolean clicked;
    public boolean isShow;
    public TileStatus tileStatus;
    public transient ImageView imageView;

    public TileAdapterModel() {
    }

    /**
     * Builds a tile carrying only eventData; every other field keeps its default.
     */
    public TileAdapterModel(String eventData) {
        this.eventData = eventData;
    }

    public String getTitle() { return title; }

    public void setEvent(String event) { this.event = event; }

    public void setEventData(String eventData) { this.eventData = eventData; }

    public void setServerId(int serverId) { this.serverId = serverId; }

    public void setBeforeVideo(String beforeVideo) { this.beforeVideo = beforeVideo; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TileAdapterModel)) return false;
        TileAdapterModel t = (TileAdapterModel) o;
        // Example: two copies with serverId 7 and the same title, eventData and coverUrl, but
        // likeCount 3 and 4, are unequal, yet they share a hash because likeCount is not hashed.
        return serverId == t.serverId && Objects.equals(title, t.title) && Objects.equals(eventData, t.eventData)
                && Objects.equals(coverUrl, t.coverUrl) && liked == t.liked && likeCount == t.likeCount;
    }

    /**
     * Hashes only fields that equals also compares, so equal tiles always get equal hashes.
     */
    @Override
    public int hashCode() { return Objects.hash(serverId, title, eventData); }
}
