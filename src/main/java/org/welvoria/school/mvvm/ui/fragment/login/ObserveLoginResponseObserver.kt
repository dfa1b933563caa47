/*
 * Handles the response to submitting the phone number on WelcomeActivity. Loading fades the
 * continue button out, and Error fades it back and schedules a delayed message. Success starts the
 * activity's timer, saves any access groups, and, depending on the numeric result, switches from
 * the first login panel to the register panel. The register flag and accessGroups set here are
 * left on the activity for later steps.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer

import org.welvoria.school.R
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

internal class ObserveLoginResponseObserver(private val welcomeActivity: WelcomeActivity) :
    Observer<Resource<LoginResponse>> {
    override fun onChanged(response: Resource<LoginResponse>) {
        when (response) {
            is Resource.Loading -> {
                // Hides the continue button over 500 ms while the request runs; its start and end
                // actions do nothing.
                welcomeActivity.findViewById<AppCompatButton>(R.id.btn_login_continue).animate().alpha(0f).apply {
                    duration = 500
                    withStartAction {
                    }
                    withEndAction {
                    }
                }
            }


            is Resource.Success -> {
                // The timer starts on every success, before the result is checked, including
                // results other than 1 or 2.
                welcomeActivity.runTimer()
                val result: String? = response.data?.result
                val accessGroups: List<AccessGroups> = response.data?.accessGroups!!
                // An empty list leaves both the activity's groups and the stored ones as they
                // were; a non-empty list replaces both.
                if (!accessGroups.isNullOrEmpty()) {
                    welcomeActivity.accessGroups = accessGroups
                    welcomeActivity.viewModel.deleteAndInsertAccessGroups(accessGroups)
                }
                // result is a numeric string. 1 sets register to false and also builds the
                // register view from the access groups, 2 sets register to true without that call,
                // and any other number changes nothing on screen.
                when (result!!.toInt()) {
                    1 -> {
                        welcomeActivity.register = false
                        // Cross-fade: the first panel fades out over 500 ms and is removed from
                        // layout, then the register panel is shown and fades in over 500 ms. Only
                        // after that is the pan input mode set, the typed phone number copied to
                        // the register screen and the icon hidden.
                        welcomeActivity.findViewById<RelativeLayout>(R.id.rl_login_inner_first).animate().alpha(0f).apply {
                            duration = 500
                            withEndAction {
                                welcomeActivity.findViewById<RelativeLayout>(R.id.rl_login_inner_first).visibility = View.GONE
                                welcomeActivity.findViewById<RelativeLayout>(R.id.rl_register).visibility = View.VISIBLE
                                welcomeActivity.findViewById<RelativeLayout>(R.id.rl_register).animate().alpha(1f).apply {
                                    duration = 500
                                    withEndAction {
                                        welcomeActivity.window.setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                        )
                                        welcomeActivity.findViewById<TextView>(R.id.tv_register_mobile_number).text =
                                            "${welcomeActivity.findViewById<AppCompatEditText>(R.id.et_phone_number_input).text}"
                                        welcomeActivity.hideIcon()
                                    }
                                }
                            }
                        }
                        // Runs immediately, not after the animation, so the register view is built
                        // while the panels are still fading.
                        welcomeActivity.setUpRegisterView(accessGroups)
                    }

                    2 -> {
                        welcomeActivity.register = true
                        // Same panel transition as for result 1.
                        welcomeActivity.findViewById<RelativeLayout>(R.id.rl_login_inner_first).animate().alpha(0f).apply {
                            duration = 500
                            withEndAction {
                                welcomeActivity.findViewById<RelativeLayout>(R.id.rl_login_inner_first).visibility = View.GONE
                                welcomeActivity.findViewById<RelativeLayout>(R.id.rl_register).visibility = View.VISIBLE
                                welcomeActivity.findViewById<RelativeLayout>(R.id.rl_register).animate().alpha(1f).apply {
                                    duration = 500
                                    withEndAction {

                                        welcomeActivity.window.setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                        )
                                        welcomeActivity.findViewById<TextView>(R.id.tv_register_mobile_number).text =
                                            "${welcomeActivity.findViewById<AppCompatEditText>(R.id.et_phone_number_input).text}"
                                        welcomeActivity.hideIcon()
                                    }
                                }
                            }
                        }
                    }
                    else -> {

                    }
                }
            }


            is Resource.Error -> {
                welcomeActivity.findViewById<AppCompatButton>(R.id.btn_login_continue).animate().alpha(1f).apply {
                    duration = 500
                    withEndAction {
                    }
                }
                when (response.errorType) {
                    ErrorType.SERVER_ERROR -> {
                        // Prefers the server's message, falling back to the send_error string when
                        // it is null.
                        welcomeActivity.viewModel.errorMsg = response.message ?: welcomeActivity.getString(R.string.send_error)
                        welcomeActivity.apply {
                            // Removing any pending runnable before posting means repeated errors
                            // within one second show the message once, one second after the last
                            // error.
                            mHandler.removeCallbacks(messageRunnable)
                            mHandler.postDelayed(messageRunnable, 1000)
                        }
                    }


                    ErrorType.NETWORK_ERROR -> {
                        welcomeActivity.apply {
                            // Network errors use their own runnable, so they never cancel a
                            // pending server-error message, and the reverse holds too.
                            mHandler.removeCallbacks(netMessageRunnable)
                            mHandler.postDelayed(netMessageRunnable, 1000)
                        }
                    }

                    else -> {
                    }
                }
            }
        }
    }
}
