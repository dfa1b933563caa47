/*
 * Contract for the per-message bundle that ChatElementFactory reads and passes to each element it
 * builds.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.content.Context
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages

interface ChatElementInterface {
    var context: Context
    var parentView: FrameLayout
    var vChatMessage: VChatMessages
    /**
     * Compared against ChatElementType values to choose which element gets built.
     */
    var chatElementType: Int
    var own: Boolean
    var viewModel: MChatMessageViewModel
    var lifecycleOwner: LifecycleOwner
    var mNavigation: BaseFragment.FragmentNavigation
}
