package org.welvoria.school.view.fragment.painandgain.student.studentprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment

/**
 * A student's page seen by the coach: arguments "studentFullName", "Mobile" and "Major". The
 * student's programme itself is kept by the server.
 */
class StudentProfileFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_plain_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_plain_page_title).text = arguments?.getString("studentFullName")
        view.findViewById<TextView>(R.id.tv_plain_page_text).text = arguments?.getString("Mobile")
    }
}
