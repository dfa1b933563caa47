/*
 * Steps through the intro list one page per tap of the next button, filling the title, description
 * and image from the current entry. The page index lives in the fragment and only ever grows. The
 * list is read again from the shared parser on each step.
 */
package org.welvoria.school.view.fragment.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.model.eventBus.Event

/**
 * Intro slides shown after the first login (MApp.dataParser.introList), one at a time; after the
 * last one it posts Event("IntroEnds") and the welcome screen finishes the login.
 */
class IntroFragment : Fragment() {
    companion object {
        fun newInstance(): IntroFragment = IntroFragment()
    }

    /**
     * Starts at 0 for every new fragment instance; nothing saves it in the instance state.
     */
    private var page = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_intro, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showPage(view)
        view.findViewById<Button>(R.id.btn_intro_next).setOnClickListener {
            // Increment first, then compare: with 3 intros, taps move page to 1 and then 2, and
            // the third tap makes it 3, which is not below the size, so the end event is posted
            // instead; further taps post it again.
            page++
            if (page < MApp.dataParser.introList.size) showPage(view)
            else EventBus.getDefault().post(Event("IntroEnds"))
        }
    }

    private fun showPage(view: View) {
        // An out-of-range index, as with an empty list, shows nothing and leaves the views as
        // inflated.
        val intro = MApp.dataParser.introList.getOrNull(page) ?: return
        view.findViewById<TextView>(R.id.tv_intro_title).text = intro.title
        view.findViewById<TextView>(R.id.tv_intro_description).text = intro.description
        val image = view.findViewById<ImageView>(R.id.img_intro)
        // An empty image leaves the ImageView untouched, so it keeps whatever the previous page
        // loaded.
        if (intro.image.isNotEmpty()) Glide.with(this).load(intro.image.getFullUrl()).into(image)
    }
}
