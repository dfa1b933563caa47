package org.welvoria.school.mvvm.data.models.db.wallet

import androidx.room.Dao

/** No query of it is used yet. */
@Dao
interface WalletDao
