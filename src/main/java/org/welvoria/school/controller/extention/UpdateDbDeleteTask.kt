package org.welvoria.school.controller.extention

import android.util.Log

import org.welvoria.school.model.dao.FullTilesDao
import org.welvoria.school.model.dao.TemplateBuilderDao
import org.welvoria.school.mvvm.schema.AppSchema

// Marks tile files for re-insertion, then clears stored tiles and template results.
internal suspend fun deleteTilesAndTemplates(
    tileDao: FullTilesDao,
    templateDao: TemplateBuilderDao
): Int {

    // Set first, so the flag stays set even if a delete below throws.
    AppSchema.instance.insertTileFilesToDB = true
    tileDao.deleteAll()
    templateDao.deleteAllTemplateResults()
    // Returns Log.d's byte count.
    return Log.d("HomeLogs", "حذف تایل ها  ")
}
