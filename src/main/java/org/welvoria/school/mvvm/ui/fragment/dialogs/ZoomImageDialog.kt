/*
 * Shows a full-screen, cancellable image dialog for a URL passed in the arguments under
 * "ImageAddress", with optional rotation. onCreateDialog builds a dialog with no title from the
 * parent fragment's context, so this fragment has to be shown as a child of another fragment.
 * onCreateView reads the URL and inflates the binding. onViewCreated stretches the root layout and
 * starts loading the image, handing resize to the loader so that rotate and the display-based size
 * are applied to the image view.
 */
package org.welvoria.school.mvvm.ui.fragment.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import org.welvoria.school.R
import org.welvoria.school.controller.extention.displayHeight
import org.welvoria.school.controller.extention.displayWidth
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.databinding.DialogZoomImgBinding

class ZoomImageDialog : DialogFragment() {
    /**
     * Rotation in degrees, applied in resize. Zero fixes the image width to the display width; any
     * other value fixes the height to the display height. It must be set before resize runs to
     * take effect.
     */
    var rotate: Float = 0.toFloat()
    private var imageUrl: String? = null
    lateinit var mBinding: DialogZoomImgBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setStyle(STYLE_NORMAL, R.style.MyBottomDialogStyle)
        arguments?.let {
            imageUrl = it.getString("ImageAddress", null)
        }
        mBinding = DialogZoomImgBinding.inflate(inflater, container, false)

        return mBinding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireParentFragment throws IllegalStateException when the dialog is not hosted inside
        // a parent fragment.
        val dialog = Dialog(requireParentFragment().requireContext(), R.style.MyImageDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_zoom_img)
        dialog.setCancelable(true)

        val window = dialog.window
        if (window != null) {
            window.setLayout(displayHeight.toInt(), displayHeight.toInt())
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setStyle(STYLE_NORMAL, R.style.MyBottomDialogStyle)

        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        )

        val rlRootZoomImg = requireView().findViewById<RelativeLayout>(R.id.rl_root_zoom_img)
        rlRootZoomImg.layoutParams = params

        // Without the "ImageAddress" argument no image is loaded and the view stays empty.
        if (imageUrl != null) {
            val imageView = mBinding.imvZoom
            // resize is passed as the trailing lambda to loadImage instead of being called here
            // directly.
            imageView.loadImage(requireParentFragment().requireContext(), imageUrl!!, null, imageView) {
                resize(mBinding.imvZoom)
            }
        }
    }

    /**
     * For example, with rotate at 90 the view is rotated 90 degrees and given full parent width
     * and display-height height. With rotate at 0 it gets display width and full parent height. In
     * both cases it is centred, and FIT_CENTER keeps the aspect ratio.
     */
    fun resize(img: ImageView) {
        img.rotation = rotate
        if (rotate == 0f) {
            val params = RelativeLayout.LayoutParams(displayWidth.toInt(),
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            img.layoutParams = params
        } else {
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    displayHeight.toInt())
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            img.layoutParams = params
        }
        img.scaleType = ImageView.ScaleType.FIT_CENTER
    }
}
