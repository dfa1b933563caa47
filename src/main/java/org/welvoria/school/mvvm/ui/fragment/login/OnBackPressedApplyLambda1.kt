package org.welvoria.school.mvvm.ui.fragment.login

/** End action of a back press on the code panel; OnBackPressedApplyLambda1Runnable shows the first panel again. */
internal class OnBackPressedApplyLambda1(val welcomeActivity: WelcomeActivity)
