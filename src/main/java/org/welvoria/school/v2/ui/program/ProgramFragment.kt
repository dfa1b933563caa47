package org.welvoria.school.v2.ui.program

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment

/** Plain page of the PainAndGain "ProgramFragment" tile; its content is a server job not rebuilt here. */
class ProgramFragment : BaseFragment() {
    companion object {
        fun newInstance(): ProgramFragment = ProgramFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_plain_page, container, false)
}
