/*
 * Binds a list of template tiles to rows, and each row takes one of five forms depending on its
 * status and children: a loading animation, a failure panel with a retry button, a blanked row, an
 * empty-state image and message, or a horizontal nested list handed to a TemplateInnerAdapter. The
 * outer list lives in the AsyncListDiffer `differ`. Callers submit lists there, and getItemCount
 * and onBindViewHolder read its current snapshot. Each tile's eventData JSON is parsed with Gson
 * into TemplateData to supply retry parameters, a no-data message and a fallback cover. Because
 * holders are recycled, original layout params and text are kept in view tags so later binds can
 * restore them.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.template

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson

import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileStatus
import org.welvoria.school.model.themeBuilder.TemplateData
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class TemplateMainAdapter(
    private val homeElementInterface: HomeElementInterface,
    private val templateApi: String,
    private val apiAddress: String,
    private val onRemoveCallTemplateApi: ((position: Int) -> Unit)? = {}
) :
    RecyclerView.Adapter<TemplateMainAdapter.ViewHolder>() {
    private lateinit var mainViewModel: MainViewModel
    private lateinit var viewModel: HomeViewModel

    // Both view models are read once, here, so the lateinit fields are always set before any bind
    // uses them.
    init {
        this.mainViewModel = homeElementInterface.mainViewModel
        viewModel = homeElementInterface.viewModel
    }

    // Two items count as the same only when they are equal under TileAdapterModel's equals.
    // areContentsTheSame is asked only about such pairs, and it compares serverId, title, coverUrl
    // and childs.
    private val differCallBack = object : DiffUtil.ItemCallback<TileAdapterModel>() {
        override fun areItemsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel): Boolean = newItem == oldItem
        override fun areContentsTheSame(
            oldItem: TileAdapterModel,
            newItem: TileAdapterModel
        ): Boolean =
            oldItem.serverId == newItem.serverId
                    && oldItem.title == newItem.title
                    && oldItem.coverUrl == newItem.coverUrl
                    && oldItem.childs == newItem.childs
    }
    // This is public so callers can submit lists. Diffing runs off the main thread and dispatches
    // the resulting change notifications to this adapter.
    val differ = AsyncListDiffer(this, differCallBack)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_recycle_template,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        Log.d("TemplateMainBind", "$position")

        // The position indexes the differ's snapshot, which is the list this adapter was last
        // notified about.
        val item = differ.currentList[position]
        with(holder.itemView) {

            val rlRecycleTemplate = this.findViewById<RelativeLayout>(R.id.rl_recycle_template)
            // On the first bind of a view, its layout params from the layout file are stored in a
            // tag keyed by the view's own id. A row that was recycled from a "ScrollHorizontal"
            // tile can then get those params back instead of keeping WRAP_CONTENT.
            if (rlRecycleTemplate.getTag(R.id.rl_recycle_template) == null)
                rlRecycleTemplate.setTag(R.id.rl_recycle_template, rlRecycleTemplate.layoutParams)
            // Tiles whose description is exactly "ScrollHorizontal" wrap their content in both
            // directions. Every other tile restores the stored params.
            if (item.description == "ScrollHorizontal") {
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                rlRecycleTemplate.layoutParams = layoutParams

            } else {
                (rlRecycleTemplate.getTag(R.id.rl_recycle_template) as? ViewGroup.LayoutParams)?.let {
                    rlRecycleTemplate.layoutParams = it
                }
            }
            // Every branch sets the visibility of all four panels explicitly, so a recycled holder
            // never keeps panels shown by another state.
            if (item.tileStatus == TileStatus.LOADING) {
                (findViewById<RelativeLayout>(R.id.template_data_not_exist)).visibility =
                    View.GONE
                (findViewById<RelativeLayout>(R.id.template_loading_view)).visibility =
                    View.VISIBLE
                (findViewById<AppCompatImageView>(R.id.imv_data_not_found)).visibility =
                    View.GONE
                (findViewById<RelativeLayout>(R.id.rl_template_failure_cnt)).visibility =
                    View.GONE
                (findViewById<LottieAnimationView>(R.id.template_lottie_loading)).playAnimation()
            } else if (item.tileStatus == TileStatus.FAILURE) {
                (findViewById<RelativeLayout>(R.id.template_data_not_exist)).visibility =
                    View.GONE
                (findViewById<RelativeLayout>(R.id.template_loading_view)).visibility =
                    View.GONE
                (findViewById<AppCompatImageView>(R.id.imv_data_not_found)).visibility =
                    View.GONE
                (findViewById<RelativeLayout>(R.id.rl_template_failure_cnt)).visibility =
                    View.VISIBLE
                (findViewById<TextView>(R.id.tvTemplateFailureTitle)).text = item.title
                (findViewById<ImageView>(R.id.btn_template_retry)!!.setOnClickListener {
                    val data = Gson().fromJson<TemplateData>(
                        item.eventData,
                        TemplateData::class.java
                    )
                    // Retry sends the template request again using the values saved in the tile's
                    // eventData. The page index comes from viewModel.templatePageIndex keyed by
                    // templateApi, so that map must already hold a value for this key when the
                    // button is clicked.
                    viewModel.callTemplateApi(
                        serverId = data.serverId,
                        themeEventData = data.themeEventData,
                        templateMethod = data.themeEventData.method,
                        templateApi = data.templateApi,
                        templateId = data.themeEventData.templateId,
                        parentTileTitle = data.parentTileTitle,
                        templateNoDataCover = data.templateNoDataCover,
                        pageIndex = viewModel.templatePageIndex[data.templateApi]?.value!!
                    )
                })

            } else if (item.tileStatus == TileStatus.NO_DATA) {
                (findViewById<RelativeLayout>(R.id.template_data_not_exist)).visibility =
                    View.GONE
                (findViewById<RelativeLayout>(R.id.template_loading_view)).visibility =
                    View.GONE
                (findViewById<AppCompatImageView>(R.id.imv_data_not_found)).visibility =
                    View.GONE
                (findViewById<RelativeLayout>(R.id.rl_template_failure_cnt)).visibility =
                    View.GONE
                // Detaching the inner adapter stops a recycled row from showing a previous tile's
                // children.
                findViewById<RecyclerView>(R.id.rc_template_row).adapter = null

            } else if (item.childs.isNullOrEmpty()) {
                // No child items: show the empty state
                val param = RelativeLayout.LayoutParams(item.tileImageWidth, item.tileImageHeight)

                (findViewById<AppCompatImageView>(R.id.imv_data_not_found)).layoutParams =
                    param
                (findViewById<AppCompatImageView>(R.id.imv_data_not_found)).scaleType =
                    ImageView.ScaleType.FIT_XY

                // The text view is first reset to its original text; a parse failure is logged
                // and leaves that original text.
                val tvNoData = findViewById<TextView>(R.id.tv_template_data_not_exist)
                if (tvNoData.getTag(R.id.tv_template_data_not_exist) == null)
                    tvNoData.setTag(R.id.tv_template_data_not_exist, tvNoData.text)
                tvNoData.text = tvNoData.getTag(R.id.tv_template_data_not_exist) as? CharSequence
                try {
                    val data = Gson().fromJson<TemplateData>(
                        item.eventData,
                        TemplateData::class.java
                    )
                    // A non-empty noDataMsg replaces the default text. A null or empty message
                    // leaves the text that was just restored.
                    val noDataTitle = data.themeEventData.noDataMsg
                    if (!noDataTitle.isNullOrEmpty()) {
                        (findViewById<TextView>(R.id.tv_template_data_not_exist)).text =
                            noDataTitle
                    }
                } catch (error: Exception) {
                    Log.e("TemplateMainBind", "eventData parse failed", error)
                }

                (findViewById<RelativeLayout>(R.id.template_data_not_exist)).visibility =
                    View.VISIBLE
                (findViewById<RelativeLayout>(R.id.template_loading_view)).visibility =
                    View.GONE
                (findViewById<AppCompatImageView>(R.id.imv_data_not_found)).visibility =
                    View.VISIBLE
                (findViewById<RelativeLayout>(R.id.rl_template_failure_cnt)).visibility =
                    View.GONE

                try {

                    val data = Gson().fromJson<TemplateData>(
                        item.eventData,
                        TemplateData::class.java
                    )

                    // The tile's own coverUrl takes priority. For example, an empty coverUrl with
                    // a set templateNoDataCover loads the template's cover. If both are empty, no
                    // image is requested and the message panel stays visible.
                    val imageUrl =
                        if (item.coverUrl.isNullOrEmpty().not()) item.coverUrl else data.templateNoDataCover

                    // When the image finishes loading, the text panel is hidden, so the picture
                    // replaces the message.
                    if (imageUrl.isNullOrEmpty()
                            .not()
                    ) (findViewById<AppCompatImageView>(R.id.imv_data_not_found)!!.loadImage(
                        context,
                        imageUrl,
                        imageView = findViewById(R.id.imv_data_not_found),
                        onLoadingFinish = {
                            this.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility =
                                View.GONE
                        }
                    ))
                } catch (error: Exception) {
                }
            } else {
                // Child items exist: show them in the inner list

                (findViewById<RelativeLayout>(R.id.template_data_not_exist)).visibility =
                    View.GONE
                (findViewById<RelativeLayout>(R.id.template_loading_view)).visibility =
                    View.GONE
                (findViewById<AppCompatImageView>(R.id.imv_data_not_found)).visibility =
                    View.GONE
                (findViewById<RelativeLayout>(R.id.rl_template_failure_cnt)).visibility =
                    View.GONE

                // childs is non-empty here because the previous branch handled null and empty.
                // toList copies it, so the inner differ receives its own list instance.
                val innerItems = item.childs!!.toList()

                findViewById<RecyclerView>(R.id.rc_template_row).also {

                    // With reverseLayout on a horizontal manager, the first child is placed at the
                    // end edge rather than the start. A new manager is set on every bind, so the
                    // inner scroll position is not kept when the row is rebound.
                    it.layoutManager = LinearLayoutManager(context).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                        reverseLayout = true
                    }
                    // The inner list does not take part in nested scrolling with its parent.
                    it.isNestedScrollingEnabled = false

                }

                val data = Gson().fromJson<TemplateData>(
                    item.eventData,
                    TemplateData::class.java
                )

                // A fresh inner adapter is built on every bind with the same API strings. Its
                // removal callback passes the position through unchanged to this adapter's
                // callback.
                val templateInnerAdapter =
                    TemplateInnerAdapter(
                        homeElementInterface,
                        templateApi,
                        apiAddress,
                        onRemoveCallTemplateApi = {
                            onRemoveCallTemplateApi?.invoke(it)
                        }
                    )
                findViewById<RecyclerView>(R.id.rc_template_row)!!.adapter =
                    templateInnerAdapter


                with(templateInnerAdapter) {


                    // Inside with, the name differ resolves to the inner adapter's member if that
                    // class declares one, ahead of this adapter's own differ.
                    differ.submitList(innerItems)

                }

            }
        }
    }

    // The count is read from the same differ snapshot that onBindViewHolder indexes, so the two
    // always agree.
    override fun getItemCount(): Int = differ.currentList.size

    // The holder caches no child views, so onBindViewHolder looks each one up with findViewById on
    // every bind.
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

}
