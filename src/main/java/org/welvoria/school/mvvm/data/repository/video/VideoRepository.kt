package org.welvoria.school.mvvm.data.repository.video

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** Handed to its view model by BaseViewModelFactory; the view model uses only BaseRepository's members. */
class VideoRepository(db: AppDatabase) : BaseRepository(db)
