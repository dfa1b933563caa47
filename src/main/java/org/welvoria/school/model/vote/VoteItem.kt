package org.welvoria.school.model.vote

import androidx.room.Entity

/** The choice made in one election (a vote tile's parent), by tags. */
@Entity(tableName = "vote", primaryKeys = ["electionId", "tags"])
data class VoteItem(var electionId: Int = 0, var tags: String = "", var selectedVote: Int = 0)
