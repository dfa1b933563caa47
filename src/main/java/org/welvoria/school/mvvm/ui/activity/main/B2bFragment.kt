package org.welvoria.school.mvvm.ui.activity.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment

/** Plain page of a cash (B2B) request, opened when the user has no pending one; a server job. */
class B2bFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_plain_page, container, false)
}
