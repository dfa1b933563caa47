/*
 * Runs a new tile search on each edit. The previous job is cancelled, the title filter runs on the
 * IO dispatcher, and the search adapter's rows are replaced on the main thread. An empty query
 * just clears the list.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.text.Editable
import android.text.TextWatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Search box of the action bar: each change filters the tiles by title into the search list. */
class SearchTextWatcher(private val activity: MainActivity) : TextWatcher {
    private var job: Job? = null
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString().orEmpty()
        // Cancelling stops a slower earlier search from writing its rows after a newer one has
        // written its own.
        job?.cancel()
        job = GlobalScope.launch(Dispatchers.Main) {
            val tiles = if (query.isEmpty()) emptyList() else withContext(Dispatchers.IO) { activity.filterTiles(query) }
            activity.searchAdapter.removeAllData()
            activity.searchAdapter.loadData(tiles)
        }
    }
}
