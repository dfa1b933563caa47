package org.welvoria.school.controller.adapter.home

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.welvoria.school.R
import org.welvoria.school.controller.extention.checkLocalAndFullUrl
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.mvvm.data.models.local.OnlineSliderEventData
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

/** Waits (ms) of a Template row before it looks for its result again: after a failure or first call, else. */
internal const val maxDelay = 3_000L
internal const val deltaTime = 1_000L

/** A MoreAdapter on rcView holding only the given holder, which gets the view model, the fragment and extra values. */
private fun holderAdapterLazy(
    vModel: HomeViewModel, homeFrag: HomeFragment, rcView: RecyclerView, item: RegisterItem, extra: Map<String, Any> = emptyMap()
): Lazy<MoreAdapter> = lazy {
    MoreAdapter().apply {
        injectValueInAllHolder(mapOf("viewModel" to vModel, "homeFragment" to homeFrag) + extra)
        register(item)
        attachTo(rcView)
    }
}

internal fun formBuilderAdapterLazy(vModel: HomeViewModel, homeFrag: HomeFragment, rcView: RecyclerView) =
    holderAdapterLazy(vModel, homeFrag, rcView, RegisterItem(R.layout.row_tile_form_builder, HomeBaseAdp.FormBuilderHolder::class.java))

internal fun rollAdapterLazy(vModel: HomeViewModel, homeFrag: HomeFragment, rcView: RecyclerView) =
    holderAdapterLazy(vModel, homeFrag, rcView, RegisterItem(R.layout.row_tile_roll, HomeBaseAdp.RollHolder::class.java))

internal fun multiRollAdapterLazy(vModel: HomeViewModel, homeFrag: HomeFragment, rouletteData: RouletteData, rcView: RecyclerView) =
    holderAdapterLazy(
        vModel, homeFrag, rcView, RegisterItem(R.layout.row_multi_roulette, HomeBaseAdp.MultiRollHolder::class.java),
        mapOf("rouletteData" to rouletteData)
    )

/** The image urls of an online slider's result: field imgEl of each item of the JSON array. */
internal fun getImagesFromOnlineSlider(res: DynamicApiResult?, data: OnlineSliderEventData): List<String> =
    res?.result?.let { runCatching { Gson().fromJson(it, Array<JsonObject>::class.java) }.getOrNull() }.orEmpty()
        .mapNotNull { it.get("${data.imgEl}")?.asString?.checkLocalAndFullUrl() }
