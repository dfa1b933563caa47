package org.welvoria.school.model.exfile;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Like, comment and view counts of an external file, keyed by its link. */
@Entity(tableName = "ex_file_info")
public class ExFileInfo {
    @PrimaryKey @NonNull public String fileLink = "";
    public Boolean isLiked;
    public Integer likeCount;
    public Integer commentCount;
    public Integer viewedCount;

    public Boolean isLiked() { return isLiked; }

    public Integer getLikeCount() { return likeCount; }

    public Integer getCommentCount() { return commentCount; }

    public Integer getViewedCount() { return viewedCount; }
}
