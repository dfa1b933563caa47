/*
 * Adds nothing to PainAndGainBaseRepository and only passes the database on.
 */
package org.welvoria.school.v2.ui.bmi

import org.welvoria.school.controller.core.painandgain.PainAndGainDatabase
import org.welvoria.school.mvvm.data.repository.PainAndGainBaseRepository

class BmiRepository(db: PainAndGainDatabase) : PainAndGainBaseRepository(db)
