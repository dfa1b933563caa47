/*
 * Fills the navigation drawer header from the observed profile: the full name, the score with its
 * label, and the picture. A null profile changes nothing.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView
import org.welvoria.school.mvvm.util.viewUtils.MTextViewBold
import androidx.appcompat.widget.AppCompatTextView

class ProfileObserver(private val mainActivity: MainActivity): Observer<Profile> {
    override fun onChanged(profile: Profile?) {
        profile?.run {
            // For example, fname "A" and lname "B" show as "A B".
            mainActivity.findViewById<MTextViewBold>(R.id.tv_drawer_user_name).text =
                "$fname $lname"
            // For example, score 12 shows as "12 " followed by the localized score label.
            mainActivity.findViewById<AppCompatTextView>(R.id.tv_drawer_score).text =
                "$score ${mainActivity.getString(R.string.score)}"
            // With no pic the image is not loaded and the avatar view keeps its visibility.
            // Otherwise imv_profile_avatar is hidden when loadImage calls finished.
            pic?.let {
                mainActivity.findViewById<CircleImageView>(R.id.imv_drawer_user_pic)
                    .loadImage(mainActivity, it, null, finished = {
                        mainActivity.findViewById<ImageView>(R.id.imv_profile_avatar).visibility =
                            View.GONE
                    })
            }
        }
    }
}
