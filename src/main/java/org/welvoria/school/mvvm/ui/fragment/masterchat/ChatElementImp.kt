/*
 * Concrete, mutable carrier of everything a chat element needs, handed to ChatElementFactory. As a
 * data class, two instances are equal only when all eight properties are equal.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.content.Context
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages

data class ChatElementImp(
    override var context: Context,
    override var parentView: FrameLayout,
    override var vChatMessage: VChatMessages,
    override var chatElementType: Int,
    override var own: Boolean,
    override var viewModel: MChatMessageViewModel,
    override var lifecycleOwner: LifecycleOwner,
    override var mNavigation: BaseFragment.FragmentNavigation
) : ChatElementInterface
