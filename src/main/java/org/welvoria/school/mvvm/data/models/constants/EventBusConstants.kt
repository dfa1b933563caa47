/*
 * Defines compile-time string constants that name actions and signals, loosely grouped by area:
 * action bar and header, chat, media players, soft-input modes, page loading, calls and web view
 * states. Each value is matched by its string content, and every value in this file is distinct,
 * so no two constants can be mistaken for each other. Renaming a constant is safe, but changing
 * its value breaks any code that compares against the literal text.
 */
package org.welvoria.school.mvvm.data.models.constants

const val ACTION_EVENT_EX_SET_LIKE = "ACTION_EVENT_EX_SET_LIKE"
const val SHOW_MAIN_ACTION_BAR = "SHOW_MAIN_ACTION_BAR"
const val HIDE_MAIN_ACTION_BAR = "HIDE_MAIN_ACTION_BAR"
const val SET_HEADER_ADD_HISTORY = "SET_HEADER_ADD_HISTORY"
const val SHOW_HEADER = "SHOW_HEADER"
const val HIDE_HEADER_FULL_SCREEN = "HIDE_HEADER_FULL_SCREEN"
const val SET_HEADER_TITLE = "SET_HEADER_TITLE"
const val GET_HEADER_TITLE = "GET_HEADER_TITLE"
const val SEND_HEADERS_INFO_TO_JS = "SEND_HEADERS_INFO_TO_JS"
const val REQUEST_EVENT_COMPLETE = "REQUEST_EVENT_COMPLETE"
const val ADD_MEMBER_TO_CHAT = "ADD_MEMBER_TO_CHAT"
const val OPEN_DRAWER = "OPEN_DRAWER"
const val INIT_PROFILE_ACCESS_LIST = "INIT_PROFILE_ACCESS_LIST"
const val PLAY_VIDEO = "PLAY_VIDEO"
const val PLAY_BEFORE_VIDEO = "PLAY_BEFORE_VIDEO"
const val GROUP_PROFILE = "GROUP_PROFILE"
const val PLAY_MUSIC_PLAYER = "PLAY_MUSIC_PLAYER"
const val PAUSE_MUSIC_PLAYER = "PAUSE_MUSIC_PLAYER"
const val CLOSE_MUSIC_PLAYER = "CLOSE_MUSIC_PLAYER"

const val LOAD_PAGE_BROADCAST = "LOAD_PAGE_BROADCAST"
const val BACK_AND_PAYMENT = "BACK_AND_PAYMENT"
const val SIGNAL_CONNECTED = "SIGNAL_CONNECTED"
const val SIGNAL_DISCONNECTED = "SIGNAL_DISCONNECTED"
const val SET_SOFT_INPUT_ADJUST_RESIZE = "SET_SOFT_INPUT_ADJUST_RESIZE"
const val SET_SOFT_INPUT_ADJUST_PAN = "SET_SOFT_INPUT_ADJUST_PAN"
const val WEB_VIEW_ROTATE = "WEB_VIEW_ROTATE"

const val SET_SOFT_INPUT_ADJUST_NOTHING = "SET_SOFT_INPUT_ADJUST_NOTHING"
const val CHAT_DELIVERY_MESSAGES = "CHAT_DELIVERY_MESSAGES"

/**
 * From here the values switch to camelCase text that differs from the constant name. Any code
 * matching the raw string must use that exact spelling: for example, RELOAD_DATA is "reloadData",
 * not "RELOAD_DATA".
 */
const val RELOAD_DATA = "reloadData"
const val CLOSE_APP = "closeApp"
const val FORCE_LOGOUT = "forceLogOut"
const val SHOW_MESSAGE = "showMessage"
const val CLOSE_FORM = "closeForm"
const val LOAD_APP_NET_PROBLEM = "loadAppNetProblem"
const val GET_ZIP = "getZip"
const val INIT_PROFILE_DETAILS = "initProfileDetails"
const val CHECK_UPGRADE = "checkUpgrade"
const val GET_ZIP_DATA = "getZipData"
const val SET_LOGIN_TIMER = "setLoginTimer"
const val OPEN_PDF_INTENT = "openPdfIntent"
/**
 * This constant breaks the camelCase pattern around it and keeps its uppercase name as its value.
 */
const val SET_REGISTER_CODE = "SET_REGISTER_CODE"
const val DISABLE_SWIPE_REFRESHER = "disableSwipeRefresher"

const val RELOAD_PAGE = "reloadPage"
/**
 * The value "splash" does not repeat the constant's name.
 */
const val START_SPLASH_ACTIVITY = "splash"




/**
 * The call-state values from here to the end of the file each equal their own constant names
 * again.
 */
const val RTC_CALL_ACCEPT = "RTC_CALL_ACCEPT"
const val RTC_CALL_REJECT = "RTC_CALL_REJECT"
const val RTC_CALL_DELIVERY = "RTC_CALL_DELIVERY"
const val RTC_MISS_CALL = "RTC_MISS_CALL"
const val RTC_END_CALL = "RTC_END_CALL"


const val WEB_VIEW_RTC_WEB_CLOSE = "WEB_VIEW_RTC_WEB_CLOSE"
const val WEB_VIEW_RTC_SHOW_WEB_VIEW = "WEB_VIEW_RTC_SHOW_WEB_VIEW"
const val CALL_HISTORY_PROFILE = "CALL_HISTORY_PROFILE"

const val WEB_VIEW_RTC_CONNECTED = "WEB_VIEW_RTC_CONNECTED"
