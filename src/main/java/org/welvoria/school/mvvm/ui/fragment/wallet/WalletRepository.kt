package org.welvoria.school.mvvm.ui.fragment.wallet

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** Repository of the wallet page; the transactions come from the hub. */
class WalletRepository(db: AppDatabase) : BaseRepository(db)
