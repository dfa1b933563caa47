package org.welvoria.school.mvvm.ui.activity.main

/** One of the user's cash requests in the "requests" answer; MainActivity only counts them. */
class RequestedCash
