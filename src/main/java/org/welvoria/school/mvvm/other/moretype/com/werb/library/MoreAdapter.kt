/*
 * A RecyclerView adapter that shows mixed items, each through the holder type registered for it.
 * Row types go into a list, and the view type RecyclerView sees is an index into that list.
 * getItemViewType picks the index in one of two ways: through the MultiLink if one is set,
 * otherwise by testing the item against the data class each holder declares. onCreateViewHolder
 * inflates that type's layout and builds its holder by reflection, or wraps a register_more
 * lambda. onBindViewHolder hands over the item and fades rows in. Register the types before items
 * are shown, because a view type means the position it had when it was handed out.
 */
package org.welvoria.school.mvvm.other.moretype.com.werb.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.MultiLink
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import java.lang.reflect.ParameterizedType

/**
 * RecyclerView adapter over a list of any items: each item goes to the registered holder whose
 * data type it is (or the one a MultiLink picks); holders get the injected values.
 */
class MoreAdapter : RecyclerView.Adapter<MoreViewHolder<Any>>() {

    /**
     * The items in display order. loadData appends to it and removeAllData clears it, each with
     * its own notify call.
     */
    val list: MutableList<Any> = mutableListOf()

    /**
     * One row type: the register entry, the item class it serves and, for register_more rows only,
     * the binding lambda. The item class is null when unknown, as for types a MultiLink adds.
     */
    private class Type(val item: RegisterItem, val dataClass: Class<*>?, val bind: ((Any, View, List<Any>) -> Unit)? = null)

    /**
     * Order matters, since view types are indices into this list. register drops an entry with the
     * same class and layout and then appends the new one at the end.
     */
    private val types = mutableListOf<Type>()
    private var multiLink: MultiLink<Any>? = null
    /**
     * Handed to each holder that onCreateViewHolder builds through a (Map, View) constructor.
     */
    private val values = mutableMapOf<String, Any?>()
    /**
     * -1 turns the fade off. Otherwise each row bound at this position or after it fades in.
     */
    private var animStart = -1

    fun injectValueInAllHolder(map: Map<String, Any?>) {
        values.putAll(map)
    }

    fun register(item: RegisterItem) {
        // Registering the same holder class and layout twice leaves a single entry. The item class
        // comes from the holder's MoreViewHolder type argument.
        types.removeAll { it.item.clazz == item.clazz && it.item.layoutId == item.layoutId }
        types.add(Type(item, dataClassOf(item.clazz)))
    }

    /** Registers a row whose binding is [bind] instead of a holder class. */
    @Suppress("UNCHECKED_CAST")
    fun <T> register_more(clazz: Class<T>, @LayoutRes layoutId: Int, bind: (data: T, containerView: View, payloads: List<Any>) -> Unit) {
        // LambdaHolder only marks the row, and the item is matched through clazz with isInstance.
        // register_more does not remove earlier entries.
        types.add(Type(RegisterItem(layoutId, LambdaHolder::class.java), clazz, bind as (Any, View, List<Any>) -> Unit))
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> multiRegister(link: MultiLink<T>) {
        // One link serves the whole adapter. Once it is set, getItemViewType skips the data-class
        // matching.
        multiLink = link as MultiLink<Any>
    }

    fun startAnimPosition(position: Int) {
        animStart = position
    }

    fun attachTo(recyclerView: RecyclerView) {
        // A layout manager that is already set is kept. Only a missing one is replaced, by a
        // vertical linear list.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = this
    }

    /** Appends one item, or every item of a list. */
    fun loadData(data: Any?) {
        // Start of the inserted range. For example, with 3 items, loading the list [a, null] adds
        // 1 item and notifies the range (3, 1). A null argument returns before any notify.
        val start = list.size
        when (data) {
            null -> return
            is List<*> -> list.addAll(data.filterNotNull())
            else -> list.add(data)
        }
        notifyItemRangeInserted(start, list.size - start)
    }

    fun removeAllData() {
        list.clear()
        // A full refresh, because every row goes away at once.
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int): Int {
        val item = list[position]
        multiLink?.let { link ->
            val type = link.link(item)
            val registered = RegisterItem(type.layoutId, type.clazz)
            // The link's choice is found by class and layout. If no such entry is registered, one
            // is appended with no item class and no click listener, and its new index becomes the
            // view type.
            val index = types.indexOfFirst { it.item.clazz == registered.clazz && it.item.layoutId == registered.layoutId }
            if (index >= 0) return index
            types.add(Type(registered, null))
            return types.size - 1
        }
        // The first type whose item class accepts the item wins, so an earlier supertype beats a
        // later subtype. Failing that, the first type with an unknown item class is used, and then
        // 0.
        val index = types.indexOfFirst { it.dataClass?.isInstance(item) ?: false }
        return if (index >= 0) index else types.indexOfFirst { it.dataClass == null }.coerceAtLeast(0)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreViewHolder<Any> {
        val type = types[viewType]
        val view = LayoutInflater.from(parent.context).inflate(type.item.layoutId, parent, false)
        val holder = if (type.bind != null) LambdaHolder(view, type.bind) else {
            // A two-parameter constructor whose first parameter takes a Map gets the injected
            // values and the view. Otherwise the (View) constructor is used, and a class with
            // neither throws NoSuchMethodException.
            val ctor = type.item.clazz.declaredConstructors.firstOrNull { it.parameterTypes.size == 2 && Map::class.java.isAssignableFrom(it.parameterTypes[0]) }
            // Lets private or nested holder constructors be called.
            ctor?.isAccessible = true
            (ctor?.newInstance(values, view) ?: type.item.clazz.getDeclaredConstructor(View::class.java)
                .apply { isAccessible = true }.newInstance(view)) as MoreViewHolder<Any>
        }
        // Types added for a MultiLink carry no listener, so their holders' addOnClickListener
        // views report nothing.
        holder.clickListener = type.item.clickListener
        return holder
    }

    override fun onBindViewHolder(holder: MoreViewHolder<Any>, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: MoreViewHolder<Any>, position: Int, payloads: MutableList<Any>) {
        holder.bindData(list[position], payloads)
        // Each time a row at or after animStart is bound, it fades in over 300 ms. With -1 the
        // range is empty.
        if (animStart in 0..position) holder.itemView.startAnimation(AlphaAnimation(0f, 1f).apply { duration = 300 })
    }

    private class LambdaHolder(view: View, val bind: (Any, View, List<Any>) -> Unit) : MoreViewHolder<Any>(emptyMap(), view) {
        /**
         * containerView is the row view inflated in onCreateViewHolder.
         */
        override fun bindData(data: Any, payloads: List<Any>) = bind(data, containerView, payloads)
    }

    /** The item type of a holder class: the argument it gives MoreViewHolder. */
    private fun dataClassOf(clazz: Class<*>): Class<*>? {
        // Walks up the superclass chain to MoreViewHolder<X> and returns the class of X. For
        // example, A : MoreViewHolder<String> gives String, B : A gives String through A, and
        // List<Foo> gives List. A type variable gives null.
        var type = clazz.genericSuperclass
        while (type != null) {
            if (type is ParameterizedType && type.rawType == MoreViewHolder::class.java) {
                val arg = type.actualTypeArguments[0]
                return arg as? Class<*> ?: (arg as? ParameterizedType)?.rawType as? Class<*>
            }
            // A parameterized supertype is first reduced to its raw class, and then its own
            // superclass is read.
            type = ((type as? ParameterizedType)?.rawType as? Class<*> ?: type as? Class<*>)?.genericSuperclass
        }
        return null
    }
}
