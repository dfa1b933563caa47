package org.welvoria.school.mvvm.ui.activity.main

/** The current page's bookmark toggle; [bookState] is the state before the toggle (see updateBookmarkState). */
internal class MainActivitySetBookmarkState(val activity: MainActivity, val bookState: Boolean)
