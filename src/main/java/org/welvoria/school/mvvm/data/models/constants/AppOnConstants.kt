/*
 * Shared string keys, type tags and numeric status codes that other code compares against or puts
 * into requests and messages. Most are const, so their values are inlined where they are used. The
 * var entries and MSG_NUMBER_ARRAY can be reassigned or changed at runtime by any caller, and
 * every reader then sees the change.
 */
package org.welvoria.school.mvvm.data.models.constants

const val TEMPLATE = "Template"
const val SURVEYS = "Surveys"
const val FORUM = "Forum"
const val QUESTION = "Question"


const val UPLOAD = "Upload"
const val FILE = "File"

const val PROFILE = "Profile"

const val PRACTICE = "Practice"

const val ONLINE_EXAM = "OnlineExams"

const val NOTIFICATION_TAG_IS_INSTALLED = "IsInstalled"

const val FRAGMENT = "Fragment"
/**
 * It has the same value as FRAGMENT, so a check on the string alone cannot tell the two apart.
 */
const val FRAGMENT_EVENT = "Fragment"

const val COMMENT_PAGE = "commentPage"

const val SHORTCUT = "Shortcut"
const val ROULETTE_EVENT = "Roulette"

const val BUY = "Buy"
const val BACK = "Back"
const val EXIT = "Exit"
const val RESERVATION = "Reservation"
const val INVITE = "Invitation"
const val DISABLED = "Disabled"
const val REQUEST = "Request"
const val SHOPPING = "Shopping"
const val RECEIPT_CART = "ReceiptCart"
const val LINK = "Link"
const val PDF_FILE = "Pdf"
const val IMAGE_FILE = "Image"
const val PIC_FILE = "Pic"
const val EX_FILE = "ExFile"
const val EX_LINK = "ExLink"
const val RTC_CALL = "RTC_Call"
const val SLIDER = "Slider"
const val MIDDLE_SLIDER = "MiddleSlider"
const val MULTI_ROULETTE = "MultiRoulette"

const val HAS_LOGIN = "hasLogin"
const val CHILD_ID = "childId"
const val SIMPLE = "Simple"

const val STREAM = "Stream"

const val LIVE_SIMPLE = "LiveSimple"

const val LIVE_RATE = "LiveRate"

const val SIMPLE_LIVE = "SimpleLive"

const val MESSAGE = "Message"

const val GALLERY = "Gallery"

const val VOTE_ITEM = "VoteItem"

const val CLICK_MIDDLE = "ClickMiddle"

const val MIDDLE_IMAGE = "MiddleImage"

const val SHOW_FAVORITS = "Favs"

const val SHOW_BOOKMARK = "BookMark"

const val RATE = "Rate"

const val COUNT_DOWN = "CountDown"

const val DROP_DOWN = "DropDown"

const val QRCODE = "QRCode"

const val WALLET = "Wallet"

const val AUTOTYPE = "AutoType"

const val EXTENSION = "Extension"

const val FOOTER_ROW = "FooterRow"

const val FIX_FOOTER = "FixFooter"

const val HTML = "Html"

const val SCROLL_HORIZONTAL = "ScrollHorizontal"
const val SCROLL_VERTICAL = "ScrollVertical"

const val MOBILE_CHAT = "ChatMobile"

const val INVOKE_CHAT = "InvokeChat"

const val GROUP_CHAT = "GroupChat"

const val NATIVE_FORM = "NativeForm"
const val FORM_ELEMENT = "FormElement"
const val FORM_BUILDER = "FormBuilder"

/**
 * These are plain vals rather than const, so they are read at runtime instead of being inlined.
 * Their values run from -1 to 3.
 */
val STATUS_ERROR = -1
val STATUS_SUBMIT = 0
val STATUS_NEW_USER = 1
val STATUS_EXIST_USER = 2
val STATUS_CODE = 3

const val PAIN_SEND_REQUEST = "PainSendRequest"

const val LOGIN_STEP = "LoginStep"

const val TOAST = "Toast"

const val SHOW_ACCEPT_REJECT = "SHOW_ACCEPT_REJECT"

/**
 * It is a mutable ArrayList of ten strings, and the first and eighth entries are the same, so
 * contains checks are unaffected but size counts that entry twice.
 */
val MSG_NUMBER_ARRAY = arrayListOf("10002666266618","210000007","5000125475","100020400","30007450","30009900903575","5000100038","10002666266618","10008727","10009155003316")

/**
 * A separate negative code, kept outside the -1 to 3 range of the STATUS values.
 */
val USER_EXIST_ERROR = -21

/**
 * These keys are vars, so if one is reassigned, the code that writes a value under it and the code
 * that reads it both switch to the new key.
 */
var PAGE_CHANGE = "pageChange"
var BIRTH_DATE = "birthDate"
const val EDIT_PROFILE = "EditProfile"
const val MOBILE_NUMBER = "mobileNumber"
const val ACTIVE_CODE = "active_code"


var NOTIFICATION = ""

var CONTENT = "content"
const val DATE_PICKER = "DatePicker"
/**
 * Equal to STATUS_ERROR's value, but this one is inlined at compile time.
 */
const val MINUS_ONE = -1
const val MENU = "Menu"

var NAME = "name"

var REF_CODE = "refcode"

var PASS_ENABLE = "passEnable"


var TYPE = "type"

/**
 * The name says avatar, but the key value is "file".
 */
const val AVATAR = "file"

var SEARCH_CLOSE = "searchClose"
var POP_FRAGMENT = "popFragment"

var ON_BACK_PRESS = "onBackPress"


var DRAWER = "drawer"

var HIDE_BOOK_ICON = "hideBookIcon"

var SHOW_BOOK_ICON = "showBookIcon"

var SHOW_WIFI_SETTING = "wifiSetting"

var SHOW_MOBILE_SETTING = "mobileSetting"

var ORIENTATION = "Orientation"
var PORTRAIT = "portrait"

var PASS_CODE = "passCode"

var REMAIN = "remain"

var DRAWER_FEEDBACK = "feedback"

const val ONE = 1

const val FEED_BACK = "Feedback"
const val DIAL = "Dial"
const val FLASH_CARD = "FlashCard"
const val FLASH_ITEM = "FlashItem"
/**
 * Each ends with "=" so that an id is appended directly; for example, GET_HTML_TEXT + 5 gives
 * "get_html&TileId=5".
 */
var GET_HTML_TEXT = "get_html&TileId="
var SET_BOOKMARK = "set_bookmark&bookmarkId="

var FAMILY = "family"

const val HOME = "Home"

const val SHOPPING_FACTORS = "ShoppingFactors"
const val ADD_TO_SHOPPING = "AddToShopping"
const val YES_NO_RESULT = "YES_NO_RESULT"

const val ONLINE_GALLERY = "TemplateGallery"
const val ONLINE_SLIDER = "TemplateSlider"

/**
 * Works the same way: SYNC + 3 gives "sync&DbVersion=3".
 */
var SYNC = "sync&DbVersion="

/**
 * These three values spell out the state of a request, and a check against them must match these
 * exact uppercase strings.
 */
const val SUCCESS = "SUCCESS"
const val FAILED = "FAILED"
const val LOADING = "LOADING"

const val DATA_INT = "DATA_INT"
const val DATA_STRING = "DATA_STRING"

var TILE_ID = "tileId"

/**
 * These keys label the values passed along with a log or data event, one key per field.
 */
const val GET_PAIN_API_DATA = "GET_PAIN_API_DATA"
const val LOG_TYPE = "LOG_TYPE"
const val LOG_TILE_ID = "LOG_TILE_ID"
const val LOG_TITLE = "LOG_TITLE"
const val LOG_DATA = "LOG_DATA"
const val BMI_DATA = "BMI_DATA"

var FILE_NAME = "FileName"

/**
 * Event names are compared as whole strings, so a change to a value has to match every place that
 * sends or receives it.
 */
const val APP_EVENT_SHOW_SPLASH = "APP_EVENT_SHOW_SPLASH"
const val APP_EVENT_CALL_SENDER = "APP_EVENT_CALL_SENDER"

var HOME_BG = "home_bg"
