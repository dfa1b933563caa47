package org.welvoria.school.mvvm.ui.activity.main

/** The activity a request check (MainActivityRequestCheckOnResponse) acts on. */
internal class MainActivityRequestCheck(val activity: MainActivity)
