package org.welvoria.school.model.dao

import androidx.room.Dao

/** No query of it is used yet. */
@Dao
interface FlashCardDao
