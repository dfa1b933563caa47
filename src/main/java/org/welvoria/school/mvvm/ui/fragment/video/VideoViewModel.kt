package org.welvoria.school.mvvm.ui.fragment.video

import android.app.Application
import org.welvoria.school.mvvm.data.repository.video.VideoRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** View model of VideoFragment; the base settings (bar colour) come through the repository. */
class VideoViewModel(app: Application, val repo: VideoRepository) : BaseViewModel(app, repo)
