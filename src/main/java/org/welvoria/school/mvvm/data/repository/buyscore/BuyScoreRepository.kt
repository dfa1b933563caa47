package org.welvoria.school.mvvm.data.repository.buyscore

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** Handed to its view model by BaseViewModelFactory; the view model uses only BaseRepository's members. */
class BuyScoreRepository(db: AppDatabase) : BaseRepository(db)
