/*
 * Room access layer for template definitions, their rows and child items, and cached API call
 * results keyed by apiAddress and cPage. Most queries are suspend functions. The two LiveData
 * queries re-emit whenever api_call_results changes. Each deleteAndUpdate method wipes one table
 * and refills it inside a single transaction, so readers never see a half-replaced table.
 */
package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows

@Dao
interface TemplateBuilderDao {
    @Query("select * from template where id =:id")
    suspend fun getTemplateById(id: Int): Template

    /**
     * count(row) skips null row values, and the 1 is subtracted to give a zero-based index: three
     * rows give 2, and no rows give -1. The name argument is compared against templateId.
     */
    @Query("select count(row)-1 from templateRows where templateId =:name")
    suspend fun getTemplateLastPage(name: String): Int

    /**
     * IGNORE skips templates whose key already exists, while the other inserts below overwrite the
     * stored row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTemplates(templates: List<Template>)

    /**
     * cAddress is wrapped in % on both sides, so every stored address containing it as a substring
     * is deleted for that page, not only an exact match.
     */
    @Query("delete from api_call_results where apiAddress like '%'||:cAddress||'%' and cPage = :cPage")
    suspend fun deleteEmptyTemplatePage(cAddress: String, cPage: Int)

    @Query("select * from api_call_results where apiAddress == :apiAddress")
    suspend fun getTemplateResultById(apiAddress: String): DynamicApiResult

    @Query("select * from api_call_results where apiAddress = :apiAddress")
    fun getLiveTemplateResultById(apiAddress: String): LiveData<DynamicApiResult>

    /**
     * Matches by substring like the delete above, so several cached results can come back for one
     * page.
     */
    @Query("select result from api_call_results where apiAddress like '%'||:apiAddress||'%' and cPage = :cPage")
    suspend fun getTemplateResultLikeId(apiAddress: String,cPage:Int): List<String>

    @Query("select result from api_call_results where apiAddress like '%'||:apiAddress||'%' and cPage = :cPage")
    fun getLiveTemplateResultLikeId(apiAddress: String,cPage:Int): LiveData<List<String>>

    @Query("select * from templateChildes where parentId =:id")
    suspend fun getTemplateChildes(id: Int): List<TemplateChildes>

    /**
     * Ordering by row returns pages in sequence, which matches the last-page index computed above.
     */
    @Query("select * from templateRows where templateId =:id order by `row`")
    suspend fun getTemplateRows(id: Int): List<TemplateRows>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertResult(result: DynamicApiResult)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRows(rows: List<TemplateRows>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChildes(childes: List<TemplateChildes>)

    @Query("delete from template")
    suspend fun deleteAllTemplates()

    @Query("delete from templateRows")
    suspend fun deleteAllTemplateRows()

    @Query("delete from templateChildes")
    suspend fun deleteAllTemplateChildes()

    @Query("delete from api_call_results")
    suspend fun deleteAllTemplateResults()


    /**
     * Delete and insert share one transaction, so a failed insert also rolls back the delete.
     */
    @Transaction
    suspend fun deleteAndUpdateTemplateChildes(templateChildes: List<TemplateChildes>) {
        deleteAllTemplateChildes()
        insertChildes(templateChildes)
    }

    @Transaction
    suspend fun deleteAndUpdateTemplateRows(templateRows: List<TemplateRows>) {
        deleteAllTemplateRows()
        insertRows(templateRows)
    }

    @Transaction
    suspend fun deleteAndUpdateTemplates(templates: List<Template>) {
        deleteAllTemplates()
        insertTemplates(templates)
    }
}
