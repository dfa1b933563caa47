// Stand-in for RecordView (com.devlomi.record_view): a tap on the record button while it does not record.
package com.devlomi.record_view

import android.view.View

interface OnRecordClickListener {
    fun onClick(v: View?)
}
