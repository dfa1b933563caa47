/*
 * Shows the screen for adding exercises on one date: it displays the date and its weekday, then
 * fills the exercise data by category through mainViewModel. buildTabLayoutView sets the
 * categories, reads them back into the categoryList field and sets the exercises for each
 * category. onViewCreated separately reads the categories and fetches the exercises for each one.
 * A 15-second timeout marks the shared zip status for Exercise as FAILED unless it has reached
 * FINISHED. An EventBus subscription, live only between onStart and onStop, reruns the build on
 * "reloadPage", and filter shows a search result list.
 */
package org.welvoria.school.view.fragment.painandgain.student.bmr

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.utils.TaskStatus
import org.welvoria.school.controller.utils.getWeekDayNameFromPersian
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.painandgain.Exercise
import org.welvoria.school.model.painandgain.ExerciseCategory
import org.welvoria.school.model.painandgain.ExerciseInfo
import org.welvoria.school.mvvm.schema.AppSchema
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BmrAddExerciseFragment: BaseFragment(),BaseFragment.CommonFunctions {
    /**
     * Set from the "date" argument in onCreateView; later code dereferences it with !!, so the
     * fragment must be created with that argument or it throws.
     */
    var date: String? = null
    // one handler so the pending timeout can actually be removed again
    private val timeOutHandler = Handler()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        date = arguments?.getString("date")
        return layoutInflater.inflate(R.layout.frag_bmraddexercise, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_bmr_exercise_date).text = date!!.toString()
        // The weekday label is derived from the same date string by getWeekDayNameFromPersian.
        requireView().findViewById<TextView>(R.id.tv_bmr_exercise_day).text = getWeekDayNameFromPersian(date!!)


        // buildTabLayoutView launches its own coroutine and returns at once, so the loop below
        // runs alongside that coroutine, not after it.
        buildTabLayoutView()
        var categoryList: List<ExerciseCategory> = ArrayList()
        GlobalScope.launch (Dispatchers.Main){
            // GlobalScope is not tied to the fragment's lifecycle, so the coroutine stops if the
            // fragment has lost its context by the time it runs.
            val ctx = context ?: return@launch
            categoryList =mainViewModel.getExerciseCats(ctx)
            categoryList.forEach {category->
                fragmentManager?.let { fragMan->
                    mainViewModel.getExerciseByCat(category.categoryId,ctx,fragMan,date!!)
                }
            }
        }
    }

    private fun buildTabLayoutView() {
        GlobalScope.launch(Dispatchers.Main){
            // The coroutine suspends here, so the category and exercise setup below waits for
            // setExerciseCategory's result.
            val setCategoryResult=mainViewModel.setExerciseCategory()
            //wait for complete of setCategory process
            if (setCategoryResult){
                val ctx = context ?: return@launch
                // Writes the field rather than a local variable, so setupViewPager builds its
                // pages from this same list.
                this@BmrAddExerciseFragment.categoryList =mainViewModel.getExerciseCats(ctx)
                this@BmrAddExerciseFragment.categoryList.forEach {category->
                    fragmentManager?.let { fragMan->
                        mainViewModel.setExerciseByCat(category.categoryId,ctx,fragMan,date!!)
                    }
                }
            }else{
                // On failure, the pending timeout is cancelled and the status is set to FAILED
                // directly, instead of waiting 15 seconds.
                timeOutHandler.removeCallbacks(getDataTimeOut)
                AppSchema.instance.getZipDataStatus[Exercise().toString()]=TaskStatus.FAILED.name
            }

        }
        // These lines run before the launched coroutine resumes. Removing first leaves only one
        // pending timeout, even when a "reloadPage" event calls this method again.
        timeOutHandler.removeCallbacks(getDataTimeOut)
        timeOutHandler.postDelayed(getDataTimeOut, 15000L)
    }

    /**
     * Empty until buildTabLayoutView's coroutine fills it; until then, setupViewPager would
     * produce a pager with no pages.
     */
    var categoryList: List<ExerciseCategory> = ArrayList()


    /**
     * Adds one BmrSelectExerciseFragment per category, in list order and titled by the category,
     * each given that category's catId and the screen's date.
     */
    internal fun setupViewPager(viewPager: ViewPager) {
        // childFragmentManager makes the pages children of this fragment.
        val adapter = PagerAdapter(childFragmentManager)
        categoryList.forEach {category->
            val fragment =BmrSelectExerciseFragment()
            val data = Bundle()
            data.putInt("catId", category.categoryId)
            data.putString("date", date!!)
            fragment.arguments = data
            adapter.addFragment(fragment, category.title)
        }
        viewPager.adapter = adapter
    }

    /**
     * Reads the status stored under Exercise().toString(). For example, if the status is still
     * anything other than FINISHED (or absent) after 15000 ms, it becomes FAILED; a FINISHED
     * status is left unchanged.
     */
    var getDataTimeOut = Runnable {
        if (AppSchema.instance.getZipDataStatus[Exercise().toString()] != TaskStatus.FINISHED.name){
            AppSchema.instance.getZipDataStatus[Exercise().toString()]=TaskStatus.FAILED.name
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels a timeout that is still pending, so it cannot change the shared status after
        // this fragment is destroyed.
        timeOutHandler.removeCallbacks(getDataTimeOut)
    }

    /**
     * The two lists are kept parallel: index i in each refers to the same page, and addFragment
     * appends to both so they stay aligned.
     */
    internal inner class PagerAdapter (manager: androidx.fragment.app.FragmentManager) : FragmentStatePagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

    }

    // set LifeCycle methods for get and remove event
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. A "reloadPage" message restarts the category setup and the
     * 15-second timeout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventListener(event: GenericEvent){
        if (event.message=="reloadPage"){
            buildTabLayoutView()
        }
    }

    /**
     * Always consumes the back press by popping this fragment from the navigation stack.
     */
    override fun customOnBackPress(): Boolean {
        mFragmentNavigation.popFragment()
        return true
    }
    /**
     * Hides the tab layout, shows the result list and keeps the items whose title contains s,
     * ignoring case. For example, "run" matches "Running", and an empty s keeps every item.
     * Visibility is not switched back here.
     */
    internal fun filter(s:String , dataList:List<ExerciseInfo>){
        requireView().findViewById<RecyclerView>(R.id.listView_exercise_search_result).visibility=View.VISIBLE
        requireView().findViewById<CoordinatorLayout>(R.id.bmr_exercise_coordinatorLayout).visibility=View.INVISIBLE
        val filteredList=ArrayList<ExerciseInfo>()
        dataList.forEach {model->
            if (model.title.toLowerCase().contains(s.toLowerCase()))
                filteredList.add(model)
        }
        // A new adapter is built on each call from the filtered list and the screen's date.
        requireView().findViewById<RecyclerView>(R.id.listView_exercise_search_result).adapter= BmrExerciseSearchResultAdapter(filteredList,childFragmentManager,date!!)
        requireView().findViewById<RecyclerView>(R.id.listView_exercise_search_result).adapter?.notifyDataSetChanged()


    }
}
