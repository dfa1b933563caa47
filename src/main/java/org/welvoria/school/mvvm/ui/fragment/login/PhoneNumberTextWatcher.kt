/*
 * Watches the phone-number field and, each time its text reaches exactly 11 characters, hides the
 * keyboard and asks the activity to validate the number. A valid number opens a confirmation
 * dialog that quotes the number between two string resources. Confirming shows the check icon and
 * requests the SMS code 800 ms later, while choosing edit runs an empty action. An invalid number
 * shows the wrong icon, and any other length clears both icons.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import org.welvoria.school.R
import org.welvoria.school.mvvm.util.showMessageDialog

class PhoneNumberTextWatcher(private val activity : WelcomeActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(phoneNumber: CharSequence?, start: Int, before: Int, count: Int) {
        // This runs on every change, so reaching 11 characters by deleting from 12, or by pasting,
        // triggers validation and the dialog again. At 10 or 12 characters both icons are hidden
        // by the last branch.
        if (phoneNumber != null && phoneNumber.length == 11) {
            activity.imm.hideSoftInputFromWindow(activity.findViewById<ConstraintLayout>(R.id.cl_container_login).windowToken, 0)
            if (activity.validateMobileNumber()) {
                activity.imm.hideSoftInputFromWindow(activity.findViewById<ConstraintLayout>(R.id.cl_container_login).windowToken, 0)
                showMessageDialog(
                    activity,
                    "",
                    activity.getString(R.string.mobile_is_right_question_p1) + " " + phoneNumber.toString() + " " + activity.getString(R.string.mobile_is_right_question_p2),
                    activity.getString(R.string.confirm),
                    activity.getString(R.string.edit),
                    {
                        activity.findViewById<ImageView>(R.id.iv_wrong_phone_number).visibility =
                            View.GONE
                        activity.findViewById<ImageView>(R.id.iv_check_phone_number).visibility =
                            View.VISIBLE
                        // The code request is posted to the main looper and runs 800 ms after
                        // confirmation, once the icons have already switched.
                        Handler(Looper.getMainLooper()).postDelayed({
                            activity.requestCodeMsg()
                        }, 800)
                    },
                    {
                    }
                )
            } else {
                activity.findViewById<ImageView>(R.id.iv_wrong_phone_number).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.iv_check_phone_number).visibility =
                    View.GONE
            }
        } else {
            activity.findViewById<ImageView>(R.id.iv_wrong_phone_number).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.iv_check_phone_number).visibility = View.GONE
        }
    }
}
