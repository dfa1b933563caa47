/*
 * Adds nothing to PainAndGainBaseRepository and only passes the database on to it.
 */
package org.welvoria.school.v2.data.repository

import org.welvoria.school.controller.core.painandgain.PainAndGainDatabase
import org.welvoria.school.mvvm.data.repository.PainAndGainBaseRepository

class FeedbackRepository(db: PainAndGainDatabase) : PainAndGainBaseRepository(db)
