/*
 * Fills one received-comment row from a DiscussComments item: body text, date, and an avatar
 * loaded from data.pic that falls back to a blue circle background if loading fails. Tapping the
 * avatar opens a borderless dialog that previews the avatar's drawable as it is at tap time. The
 * reply block is shown only when the reply exists and its text is non-empty. Because holders are
 * reused, every branch sets the reply visibility explicitly, so a row never keeps an earlier
 * comment's reply.
 */
package org.welvoria.school.controller.adapter.comment

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.welvoria.school.R
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView

class CommentReciveAdp(values: MutableMap<String, Any>, override val containerView: View) : MoreViewHolder<DiscussComments>(values, containerView) {

    override fun bindData(data: DiscussComments, payloads: List<Any>) {
        containerView.findViewById<TextView>(R.id.text_message_body).text = data.comment
        containerView.findViewById<TextView>(R.id.text_message_time).text = data.date
        // On failure the fallback is set as the view's background, not its image drawable, so the
        // preview dialog below does not copy it.
        containerView.findViewById<CircleImageView>(R.id.imv_message_avatar).loadImage(containerView.context, data.pic, null,
                failBlock = {
                    containerView.findViewById<CircleImageView>(R.id.imv_message_avatar).background = ContextCompat.getDrawable(containerView.context, R.drawable.ic_avatar_circle_filled_color_blue)
                }
        )

        // The listener copies the avatar's drawable when tapped, not when bound, so the preview
        // shows whatever image loading has produced by then.
        containerView.findViewById<CircleImageView>(R.id.imv_message_avatar).setOnClickListener {
            val builder = Dialog(containerView.context, R.style.MyDialogStyle)
            // Android requires window features to be requested before setContentView, so this call
            // has to stay ahead of it.
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
            builder.setCanceledOnTouchOutside(true)
            builder.setContentView(R.layout.mini_profile_view)
            builder.findViewById<ImageView>(R.id.iv_preview_image).setImageDrawable(containerView.findViewById<CircleImageView>(R.id.imv_message_avatar).drawable)
            builder.show()
        }

        // For example, a reply whose txt is "" takes the else branch and hides the block, just
        // like a missing reply.
        if (data.reply != null) {
            if (data.reply!!.txt != null && data.reply!!.txt != "") {
                isShow(true, containerView.findViewById<LinearLayout>(R.id.ll_recive_message_reply))
                containerView.findViewById<TextView>(R.id.text_recive_message_reply).text = data.reply!!.txt
            } else {
                isShow(false, containerView.findViewById<LinearLayout>(R.id.ll_recive_message_reply))
            }
        } else {
            isShow(false, containerView.findViewById<LinearLayout>(R.id.ll_recive_message_reply))
        }

    }


}
