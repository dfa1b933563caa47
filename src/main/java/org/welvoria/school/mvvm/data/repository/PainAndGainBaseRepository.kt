package org.welvoria.school.mvvm.data.repository

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.painandgain.PainAndGainDatabase

/** Base of the BMI/BMR/feedback repositories: the pain-and-gain database beside the app's own. */
open class PainAndGainBaseRepository(val pgDb: PainAndGainDatabase) : BaseRepository(MApp.database!!)
