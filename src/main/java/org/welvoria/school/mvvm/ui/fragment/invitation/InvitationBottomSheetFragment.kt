/*
 * The sheet builds its InvitationViewModel in onCreateView, then in onViewCreated observes
 * invitationText and starts loadInvitationText. Each posted text, the share text and share link
 * joined by a newline, fills the text view and rebinds the share button, which shares that text
 * and closes the sheet.
 */
package org.welvoria.school.mvvm.ui.fragment.invitation

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.shareLink
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/** "Invitation" tile: shows the invitation text and shares it through the system share sheet. */
class InvitationBottomSheetFragment : BottomSheetDialogFragment() {

    private lateinit var viewModel: InvitationViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The factory's create is called directly, not through a ViewModelProvider;
        // MApp.database!! throws if the database is null.
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, InvitationRepository(MApp.database!!))
            .create(InvitationViewModel::class.java)
        return inflater.inflate(R.layout.frg_invitation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.invitationText.observe(viewLifecycleOwner) { text ->
            view.findViewById<TextView>(R.id.tv_invitation_text).text = text
            // The listener is set inside the observer so the button always shares the latest text;
            // until the first value arrives, this code gives the button no listener.
            view.findViewById<Button>(R.id.btn_invitation_share).setOnClickListener {
                shareLink(requireContext(), text)
                dismiss()
            }
        }
        viewModel.loadInvitationText()
    }
}
