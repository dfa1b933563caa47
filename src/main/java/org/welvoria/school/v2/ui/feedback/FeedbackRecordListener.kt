/*
 * Reacts to record-view events by hiding the button row while recording and driving the fragment's
 * voice recorder, then keeping or discarding the result. A finished recording is posted through
 * the view model and its path is added to both fragment lists, unless the count has reached the
 * fragment's maximum. Cancelled and too-short recordings have their file deleted. Every handler
 * assumes voice is non-null.
 */
package org.welvoria.school.v2.ui.feedback

import android.net.Uri
import com.devlomi.record_view.OnRecordListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.welvoria.school.databinding.FragmentFeedbackBinding
import org.welvoria.school.v2.utils.hide
import org.welvoria.school.v2.utils.show

class FeedbackRecordListener(private val binding: FragmentFeedbackBinding, private val fragment:FeedbackFragment) : OnRecordListener{
    override fun onStart() {
        binding.lytButtons.hide()
        fragment.voice!!.startRecording()
    }

    override fun onCancel() {
        fragment.voice!!.stopRecording()
        val s = fragment.voice!!.LastMedia()
        val newfile = File(s)
        newfile.delete()
        // After a cancel, the buttons return only after a 1.2 second delay on the main thread,
        // whereas the other paths show them at once.
        GlobalScope.launch(Dispatchers.Main) {
            delay(1200)
            binding.lytButtons.show()
        }
    }

    override fun onFinish(recordTime: Long) {
        fragment.voice!!.stopRecording()
        binding.lytButtons.show()
        val recordFile = File(fragment.voice!!.LastMedia())
        // The limit is checked against fileListPath alone.
        if(fragment.fileListPath.size<fragment.maximumUploadFileCount) {
            fragment.viewModel.postFile(recordFile)
            fragment.fileListPath.add(Uri.parse(recordFile.path))
            fragment.filesPaths.add(Uri.parse(recordFile.path))
        }
        else{
            fragment.showMaximumLimitMsg()
        }

    }

    override fun onLessThanSecond() {
        fragment.voice!!.stopRecording()
        val s = fragment.voice!!.LastMedia()
        val newfile = File(s)
        newfile.delete()
        binding.lytButtons.show()
    }
}
