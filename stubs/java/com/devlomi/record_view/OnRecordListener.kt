// Stand-in for RecordView (com.devlomi.record_view): what a hold-to-record gesture reports.
package com.devlomi.record_view

interface OnRecordListener {
    fun onStart()

    /** The finger slid away from the button: the recording is to be dropped. */
    fun onCancel()

    /** Released after [recordTime] milliseconds (one second or more). */
    fun onFinish(recordTime: Long)

    fun onLessThanSecond()
}
