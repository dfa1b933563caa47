/*
 * Builds the home-screen grid for one page of a server template: each JSON item in templateChildes
 * becomes a tile, made from the template's rows and row children read through homeRepository, and
 * the tiles are packed into lines by template width. Items may first be sorted by
 * themeEventData.orderEl. The finished grid is serialized into a DynamicApiResult keyed by
 * template API, server id and page. That result is stored and posted to the view model's template
 * live data for templateApi only when the raw items changed or the page is flagged for refresh.
 * Any exception posts TemplateServiceStatus.Failure to templateState.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.getDisplayWidth
import org.welvoria.school.controller.extention.getExFileType
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.replaceJsonValuesInString
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.ExFileTypeEnum
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.PositionMode
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.welvoria.school.mvvm.data.models.constants.PORTRAIT
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.schema.TemplateServiceStatus

/**
 * Suspends on the homeRepository calls. templateRows and every row's children must be non-null,
 * because a null one throws at the !! and ends in the Failure branch.
 */
internal suspend fun HomeViewModel.templateDataProcessTask(
    parentTileTitle: String,
    templateId: Int,
    serverId: Int,
    templateChildes: Array<JsonObject>,
    themeEventData: ThemeEventData,
    pageIndex : Int,
    templateApi: String
) {
    // Root of the result tree: its childs are lines, a line's childs are tiles, a tile's childs
    // are row models, and a row model's childs are one model per row child.
    var firstTitleGrid = TileAdapterModel()
    firstTitleGrid.title = parentTileTitle
    var childsTileAdapterModel: ArrayList<TileAdapterModel> = ArrayList()
    try {
        // Tiles are packed into lines until their template widths add up to 100 percent
        var lineTile = TileAdapterModel()
        lineTile.title = parentTileTitle
        var lineWidth = 0
        // When no template is found, the also block is skipped, so nothing is stored or posted and
        // no Failure state is set.
        val template = templateId.let { templateId -> homeRepository.getTemplateById(templateId) }
        val templateRows =
            templateId.let { templateId -> homeRepository.getTemplateRows(templateId) }
        // Key into AppSchema templateAdapterResult, whose stored JSON is applied to each row
        // child's event data further down.
        val prevTemplateId = homeRepository.getPrevTemplateIdFromTile(serverId)

        var templateChildsArray = templateChildes

        template?.also {
            try {
                // this Code Handle the display Order
                if (!themeEventData.orderEl.isNullOrEmpty()) {
                    // Values are compared as strings, so "10" sorts before "9", and an item
                    // without the field counts as "" and comes first in ascending order.
                    templateChildsArray = templateChildes.toMutableList()
                        .sortedWith(Comparator<JsonObject> { first, second ->
                            val firstValue = first.get(themeEventData.orderEl)?.asString ?: ""
                            val secondValue = second.get(themeEventData.orderEl)?.asString ?: ""
                            if (themeEventData.isDesc == true) secondValue.compareTo(firstValue)
                            else firstValue.compareTo(secondValue)
                        })
                        .toTypedArray()
                }

                for (templateData in templateChildsArray) {
                    // The template width is a percent of the display width, for example 50 percent
                    // of 1080 pixels gives 540, so every tile in one call gets the same width.
                    val tileWidth = (getDisplayWidth() * template.width / 100).toInt()
                    var tile = TileAdapterModel()
                    tile.title = parentTileTitle
                    tile.tileImageWidth = tileWidth

                    // PositionMode.valueOf throws for a name that is not in the enum, and the
                    // inner catch then reports Failure. Non-linear heights are also a percent of
                    // the display width: 40 on 1080 gives 432.
                    if (PositionMode.valueOf(template.positionMode) == PositionMode.Linear) {
                        tile.tileImageHeight = 0
                    } else {
                        tile.tileImageHeight = (getDisplayWidth() * template.height / 100).toInt()
                    }
                    // The item Id is copied onto the tile, row and row-child models so that every
                    // level carries it.
                    if (templateData.has("Id")) {
                        tile.id = templateData.get("Id").asInt
                    }
                    tile.coverUrl = template.bg

                    // Each template row yields one row model, filled with a model for each child
                    // of that row.
                    for (row in templateRows!!) {
                        var tileRowsModel = TileAdapterModel()
                        tileRowsModel.title = parentTileTitle
                        if (templateData.has("Id")) {
                            tileRowsModel.id = templateData.get("Id").asInt
                        }
                        //Get Row Children
                        val templateRowChilds = homeRepository.getRowChildesById(row.rowId)

                        for (rowChilde in templateRowChilds!!) {
                            var tileRowModel = TileAdapterModel()
                            // A titled child extends the parent title as a path, for example
                            // "Home/News".
                            if (rowChilde.title.isNullOrEmpty()) {
                                tileRowModel.title = parentTileTitle
                            } else {
                                tileRowModel.title = parentTileTitle + "/" + rowChilde.title
                            }

                            tileRowModel.event = rowChilde.event

                            if (templateData.has("Id")) {
                                tileRowModel.id = templateData.get("Id").asInt
                            }
                            // The comments field carries the page index for this row child.
                            tileRowModel.comments = pageIndex

                            if (!rowChilde.name.isNullOrEmpty()) {
                                var value = ""
                                // A name containing "{" is treated as a pattern and filled from
                                // the item's JSON through createTemplateApi.
                                if (rowChilde.name.contains("{")) {
                                    val jsonr = Gson().toJson(templateData)
                                    value = rowChilde.name.createTemplateApi(0, jsonr)
                                }

                                if (!value.isNullOrEmpty() && value != "") {
                                    rowChilde.value = value
                                } else if (templateData.has(rowChilde.name)) {
                                    val itemElement = templateData.get(rowChilde.name)
                                    if (!itemElement.isJsonNull && !itemElement.isJsonObject &&
                                        !itemElement.asString.isNullOrEmpty()
                                    ) {
                                        rowChilde.value = itemElement.asString
                                    }
                                }
                            }

                            try {
                                // Disabled children keep empty event data and get serverId 0.
                                if (tileRowModel.event != "Disabled") {
                                    tileRowModel.eventData =
                                        rowChilde.eventData.replaceJsonValuesInString(
                                            Gson().fromJson(
                                                templateData.toString(), JsonObject::class.java
                                            )
                                        )

                                    // Values from the previous template's result override the row's event data
                                    if (AppSchema.instance.templateAdapterResult.containsKey(
                                            prevTemplateId
                                        )
                                    ) {
                                        // The previous template's result is passed as a second
                                        // substitution source with the flag set to true.
                                        val myJsonArraySrc: JsonObject = Gson().fromJson(
                                            AppSchema.instance.templateAdapterResult[prevTemplateId],
                                            JsonObject::class.java
                                        )
                                        tileRowModel.eventData =
                                            tileRowModel.eventData.replaceJsonValuesInString(
                                                myJsonArraySrc, true
                                            )
                                    }

                                    // For ExFile the event data is replaced by a small JSON object
                                    // with url and type, and videos also get a portrait
                                    // orientation.
                                    if (tileRowModel.event == "ExFile") {
                                        var myJsonArray = JsonObject()
                                        myJsonArray.addProperty(
                                            "url", tileRowModel.eventData.getFullUrl()
                                        )
                                        myJsonArray.addProperty(
                                            "type", tileRowModel.eventData.getExFileType().value
                                        )
                                        if (tileRowModel.eventData.getExFileType().value == ExFileTypeEnum.VIDEO.value) {
                                            myJsonArray.addProperty("orientation", PORTRAIT)
                                        }
                                        tileRowModel.eventData = myJsonArray.toString()
                                    }
                                    // The raw item JSON is kept on the row child so that it
                                    // travels inside the row child's serialized description.
                                    if (tileRowModel.event == "PainSendRequest") {
                                        rowChilde.templateData = templateData.toString()
                                    }

                                    // The title is rebuilt from the item's JSON with a fixed
                                    // pattern.
                                    if (tileRowModel.event == "Fragment") {
                                        tileRowModel.title =
                                            "{2758}".replaceJsonValuesInString(
                                                Gson().fromJson(
                                                    templateData.toString(), JsonObject::class.java
                                                )
                                            )
                                    }

                                    if (tileRowModel.event == "Simple") {
                                        rowChilde.templateData = templateData.toString()

                                        // Event data that is not a JSON object holds the server id
                                        if (validateJson(
                                                tileRowModel.eventData, JsonObject::class.java
                                            ) == null
                                        ) {
                                            // toInt throws on non-numeric text, and the catch
                                            // below only logs it, so the child is still added with
                                            // what was set before.
                                            tileRowModel.serverId =
                                                tileRowModel.eventData.toInt()
                                        }

                                        // Copies beforeVideo from the full tile stored for the
                                        // server id that was found.
                                        val fullTiles = homeRepository.getFullTiles(tileRowModel.serverId)
                                        if (fullTiles != null) tileRowModel.beforeVideo = fullTiles.beforeVideo
                                    }
                                } else {
                                    tileRowModel.serverId = 0
                                }
                            } catch (e: Exception) {
                                // An exception here is logged and not reported as a failure, so
                                // one bad child does not stop the other children or tiles.
                                Log.e("checkTemplate", "replaceValueinString$e")
                                Log.e("checkTemplate", "replaceValueinString${e.message}")
                            }

                            // Scale width, height and margins of the row child to the tile width
                            if (rowChilde.width > 0) {
                                // Sizes are percents of the tile width: 20 with a tile width of
                                // 540 gives 108. Zero or negative values are left unchanged.
                                rowChilde.width = (rowChilde.width * tileWidth / 100)
                            }
                            if (rowChilde.height > 0) {
                                rowChilde.height = (rowChilde.height * tileWidth / 100)
                            }
                            // Margins are scaled the same way, but without the positive check.
                            rowChilde.marginLeft = (rowChilde.marginLeft * tileWidth / 100)
                            rowChilde.marginTop = (rowChilde.marginTop * tileWidth / 100)

                            rowChilde.serverId = serverId
                            rowChilde.keyReference = themeEventData.templateKey ?: ""

                            // The description holds the full row child as JSON, including the
                            // scaled sizes, serverId and keyReference set just above.
                            tileRowModel.description = Gson().toJson(rowChilde).toString()
                            tileRowsModel.childs!!.add(tileRowModel)
                        }
                        tile.childs!!.add(tileRowsModel)
                    }

                    // Each tile carries the whole template as JSON.
                    tile.description = Gson().toJson(template).toString()

                    // With width 30, tiles fill the line at 30, 60 and 90. The fourth tile would
                    // reach 120, so it starts a new line.
                    if (lineWidth <= 96 && template.width + lineWidth <= 100) {
                        if (templateData.has("Id")) {
                            lineTile.id = templateData.get("Id").asInt
                        }
                        lineTile.childs!!.add(tile)
                        lineWidth += template.width
                    } else {
                        // The full line is saved, and the current tile opens a new line whose
                        // width starts at this template's width.
                        childsTileAdapterModel.add(lineTile)
                        lineTile = TileAdapterModel()
                        lineTile.title = parentTileTitle
                        if (templateData.has("Id")) {
                            lineTile.id = templateData.get("Id").asInt
                        }
                        lineTile.childs!!.add(tile)
                        lineWidth = template.width
                    }
                }

                // The last open line is added here. With no items no lines are added, so childs is
                // an empty list.
                if (lineTile.childs!!.size > 0) {
                    childsTileAdapterModel.add(lineTile)
                }
                firstTitleGrid.childs = childsTileAdapterModel

                var dynamicApiResult = DynamicApiResult()
                // With templateApi "a/", server 7 and page 2 the key is "a/7/page=2", so each page
                // is stored separately.
                dynamicApiResult.apiAddress = templateApi + serverId.toString() + "/page=" + pageIndex
                dynamicApiResult.pageIndex = pageIndex
                // Only fields marked @Expose are written into the stored result.
                val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                dynamicApiResult.result = gson.toJson(firstTitleGrid)
                // The sort field and direction are appended, so changing only the order still
                // counts as changed data.
                if (!themeEventData.orderEl.isNullOrEmpty()) {
                    dynamicApiResult.rawData = templateChildsArray.asList().toString() + themeEventData.orderEl + themeEventData.isDesc
                } else dynamicApiResult.rawData = templateChildsArray.asList().toString()

                val checkForTemplate = homeRepository.getTemplateResultById(dynamicApiResult.apiAddress)

                // Store and post only when the data changed or the page must be refreshed
                if (checkForTemplate?.rawData != dynamicApiResult.rawData || templatePageMustBeRefresh[templateApi] != false) {
                    // A flag that is missing or true both force a store, so the first call for a
                    // templateApi always stores. The flag is then cleared.
                    templatePageMustBeRefresh[templateApi] = false
                    homeRepository.insertTemplateResult(dynamicApiResult)

                    // Results are read back through the current page index of templateApi, or
                    // through page 1 when none is set.
                    if (templatePageIndex.get(templateApi)?.value != null) {
                        val intValue = templatePageIndex.get(templateApi)?.value!!

                        this.template[templateApi]?.postValue(
                            homeRepository.getTemplateResultLikeId(
                                dynamicApiResult.apiAddress, intValue
                            )
                        )
                    } else {
                        this.template[templateApi]?.postValue(
                            homeRepository.getTemplateResultLikeId(
                                dynamicApiResult.apiAddress, 1
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                Log.d(
                    "CallTemplateApi", "Error in response : {${e}}"
                )
                // Errors in the grid build, sorting or storing report Failure for this
                // templateApi.
                templateState.get(templateApi)?.postValue(TemplateServiceStatus.Failure)
            }
        }
    } catch (e: Exception) {
        Log.d(
            "CallTemplateApi", "Error in response : {${e}}"
        )
        // Catches errors from the repository lookups before the template block runs and reports
        // them the same way.
        templateState.get(templateApi)?.postValue(TemplateServiceStatus.Failure)
    }
}
