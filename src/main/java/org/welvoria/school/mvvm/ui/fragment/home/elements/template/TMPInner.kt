package org.welvoria.school.mvvm.ui.fragment.home.elements.template
// TEMPORARY, not to be committed
class TemplateInnerAdapter(
    homeElementInterface: org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface,
    val templateApi: String,
    val apiAddress: String,
    val onRemoveCallTemplateApi: ((position: Int) -> Unit?)? = {}
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    val differ = androidx.recyclerview.widget.AsyncListDiffer(this, object : androidx.recyclerview.widget.DiffUtil.ItemCallback<org.welvoria.school.model.TileAdapterModel>() {
        override fun areItemsTheSame(o: org.welvoria.school.model.TileAdapterModel, n: org.welvoria.school.model.TileAdapterModel) = o == n
        override fun areContentsTheSame(o: org.welvoria.school.model.TileAdapterModel, n: org.welvoria.school.model.TileAdapterModel) = o == n
    })
    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder = TODO()
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {}
    override fun getItemCount() = 0
}
