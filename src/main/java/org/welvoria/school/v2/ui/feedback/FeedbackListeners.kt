/*
 * Factory functions that build the feedback screen's listeners around a given fragment and
 * binding. They also read the stored bar colour for the save button.
 */
package org.welvoria.school.v2.ui.feedback

import android.view.View
import com.devlomi.record_view.OnRecordListener
import kotlin.jvm.internal.Ref
import org.welvoria.school.databinding.FragmentFeedbackBinding

/** The app's bar colour for the save button (null without settings). */
suspend fun fetchElement(): String? {
    // loadBarColor fills the Ref's element; if it sets nothing, the result stays null.
    val barColor = Ref.ObjectRef<String?>()
    loadBarColor(barColor)
    return barColor.element
}

fun recordListener(binding: FragmentFeedbackBinding, fragment: FeedbackFragment): OnRecordListener =
    FeedbackRecordListener(binding, fragment)

fun saveListener(binding: FragmentFeedbackBinding, fragment: FeedbackFragment): View.OnClickListener =
    View.OnClickListener { fragment.sendFeedBackRequest() }

fun storagePermissionListener(fragment: FeedbackFragment): StoragePermissionListener =
    StoragePermissionListener(fragment)
