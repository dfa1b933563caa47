/*
 * App-wide helpers called from Kotlin and Java: unit conversion, visibility and loading toggles,
 * browser, share and APK-install intents, dialogs, query-string and JSON parsing, file-type
 * detection, Glide image loading and font lookup. Many functions come as a pair: a top-level form
 * plus an extension that delegates to it. @JvmName gives the extension its own JVM name, since
 * both would otherwise compile to the same static signature. Image loading funnels through
 * glideLoad, which reports success or failure to lambdas, and typefaces are cached in one
 * process-wide map.
 */
package org.welvoria.school.controller.extention

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.enums.ExFileTypeEnum
import org.welvoria.school.model.enums.FileTypeEnum
import java.io.File
import java.util.Random
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/** Runs [block] and reports the event as handled. */
fun consume(block: () -> Unit): Boolean {
    block()
    return true
}

/** Read by OpenGalleryAction, which discards the value. */
val transaction = Unit

/** The signed-in user's mobile number, as the login stored it. */
fun getMobile(context: Context): String = MSharePk.getString(context, "mobileNumber", "") ?: ""

/**
 * Without the JvmName, both getMobile variants would compile to a static getMobile(Context) and
 * clash.
 */
@JvmName("getMobileOn")
fun Context.getMobile(): String = getMobile(this)

/**
 * Truncates toward zero: 1.5 dp at density 2.75 gives 4.125 px and returns 4. The extension form
 * below returns the unrounded Float instead.
 */
fun dip2px(context: Context, dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

@JvmName("dip2pxOn")
fun Context.dip2px(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

/**
 * These values use Resources.getSystem(), which gives the whole display's metrics, not any one
 * window's. The getter's JvmName is needed because it would otherwise compile to the same
 * getDisplayWidth() as the function below.
 */
@get:JvmName("displayWidthValue")
val displayWidth: Int get() = Resources.getSystem().displayMetrics.widthPixels
@get:JvmName("displayHeightValue")
val displayHeight: Int get() = Resources.getSystem().displayMetrics.heightPixels
fun getDisplayWidth(): Int = displayWidth
fun getDisplayHeight(): Int = displayHeight

fun isShow(show: Boolean, view: View?) {
    // GONE rather than INVISIBLE, so a hidden view gives up its layout space; a null view is
    // ignored.
    view?.visibility = if (show) View.VISIBLE else View.GONE
}

fun showLoading(view: View?, anim: LottieAnimationView?) {
    view?.visibility = View.VISIBLE
    anim?.visibility = View.VISIBLE
    anim?.playAnimation()
}

fun hideLoading(view: View?, anim: LottieAnimationView?) {
    // The animation is cancelled before the views are hidden, the reverse of the order in
    // showLoading.
    anim?.cancelAnimation()
    anim?.visibility = View.GONE
    view?.visibility = View.GONE
}

@JvmName("showLoadingOn")
fun View.showLoading(anim: LottieAnimationView?) = showLoading(this, anim)
@JvmName("hideLoadingOn")
fun View.hideLoading(anim: LottieAnimationView?) = hideLoading(this, anim)

@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context): Boolean {
    // Returns false when the service is missing or there is no active network, using the
    // deprecated NetworkInfo API.
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return cm?.activeNetworkInfo?.isConnected == true
}

@JvmName("isNetworkAvailableOn")
fun Context.isNetworkAvailable(): Boolean = isNetworkAvailable(this)

/**
 * Any context that is not an Activity counts as valid; only a finishing or destroyed activity
 * fails.
 */
fun checkContextIsValid(context: Context): Boolean =
    !(context is Activity && (context.isFinishing || context.isDestroyed))

fun openUrlInChrome(context: Context, url: String) {
    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the intent.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        // A copy is restricted to Chrome, so the fallback below still holds the original intent
        // with no package set.
        context.startActivity(Intent(intent).setPackage("com.android.chrome"))
    } catch (e: ActivityNotFoundException) {
        // no Chrome on the device: any browser will do
        context.startActivity(intent)
    }
}

fun shareLink(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun TextView.setHtmlText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun Context.hideKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        view.requestLayout()
    }
}

@JvmName("setMarginsOn")
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) = setMargins(this, left, top, right, bottom)

/** Paddings in dp, converted with the context of [ref]. */
fun setPaddings(view: View, left: Float, top: Float, right: Float, bottom: Float, ref: View) {
    val c = ref.context
    // Each value is in dp and is truncated separately by dip2px.
    view.setPadding(dip2px(c, left), dip2px(c, top), dip2px(c, right), dip2px(c, bottom))
}

@JvmName("setPaddingsOn")
fun View.setPaddings(left: Float, top: Float, right: Float, bottom: Float, ref: View) =
    setPaddings(this, left, top, right, bottom, ref)

/** Milliseconds as m:ss. */
fun getTimeString(millis: Int): String {
    // Example: 125500 ms gives 125 s, shown as "2:05". Leftover milliseconds are dropped, and
    // minutes never roll into hours, so 3725000 ms gives "62:05".
    val seconds = millis / 1000
    return String.format("%d:%02d", seconds / 60, seconds % 60)
}

fun ContentResolver.getFileName(uri: Uri): String? {
    if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        // For content URIs, the provider is asked for the display name. An empty cursor or a null
        // cursor falls through to the last path segment, which may itself be null.
        query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
    }
    return uri.lastPathSegment
}

fun Context.installApk(path: String) {
    val file = File(path)
    // From Android N, file URIs cannot be handed to other apps. A FileProvider URI under the
    // authority "<package>.provider" is used instead, and the read grant lets the installer open
    // it.
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        FileProvider.getUriForFile(this, "$packageName.provider", file) else Uri.fromFile(file)
    startActivity(
        Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )
}

@Suppress("DEPRECATION")
fun Activity.getVersionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode

fun Activity.getVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

/** TLS set up for the downloads that follow (HttpsURLConnection). */
fun certificate() {
    // Passing null managers makes the context use the platform's default key and trust managers;
    // it then becomes the socket factory for every HttpsURLConnection opened afterwards.
    val context = SSLContext.getInstance("TLS")
    context.init(null, null, null)
    HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
}

fun getParamsMapFromQueryString(query: String): Map<String, String> {
    val map = HashMap<String, String>()
    // Example: "?a=1&b=&c" gives a→"1", b→"" and c→"". Each pair splits at its first '=', so
    // "x=1=2" gives x→"1=2". Keys and values are percent-decoded, and a repeated key keeps its
    // last value.
    query.removePrefix("?").split("&").filter { it.isNotEmpty() }.forEach {
        val i = it.indexOf('=')
        if (i < 0) map[Uri.decode(it)] = "" else map[Uri.decode(it.substring(0, i))] = Uri.decode(it.substring(i + 1))
    }
    return map
}

@JvmName("getParamsMapFromQueryStringOn")
fun String.getParamsMapFromQueryString(): Map<String, String> = getParamsMapFromQueryString(this)

/** The text parsed as [clazz], or null when it is not valid JSON for it. */
fun <T> validateJson(text: String?, clazz: Class<out T>): T? = try {
    // Gson also returns null for null or empty text; any parse exception is logged and turned into
    // null.
    Gson().fromJson(text, clazz)
} catch (e: Exception) {
    Log.d("parseJson", e.message.toString())
    null
}

/** The value under [key] in the JSON object [data], or "" when there is none. */
fun getDataFromString(data: String, key: String): String {
    val json = validateJson(data, JsonObject::class.java) ?: return ""
    val value = json.get(key) ?: return ""
    // Primitives come back as their plain string. Nested objects and arrays come back as JSON
    // text, so for {"a":{"b":1}} key a gives {"b":1}. A JSON null gives the text "null".
    return if (value.isJsonPrimitive) value.asString else value.toString()
}

/** scheme://host[:port]/ of a full URL, or null when it has no host. */
fun getBaseUrlFormFullUrl(url: String): String? {
    val uri = Uri.parse(url)
    if (uri.scheme == null || uri.host == null) return null
    return uri.scheme + "://" + uri.host + (if (uri.port != -1) ":" + uri.port else "") + "/"
}

/** A profile picture URL that bypasses the image caches, so a changed picture shows at once. */
fun createPicProfileRand(url: String): String =
    url + (if (url.contains("?")) "&" else "?") + "rand=" + Random().nextInt(100000)

/**
 * Drops the query, keeps the last path segment, and returns the text after its last dot in lower
 * case, or "" when it has no dot. Example: "a/B.JPG?x=1" gives "jpg", while "a.b/file" gives ""
 * because the dot is in an earlier segment.
 */
private fun extensionOf(url: String) =
    url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()

fun getFileType(url: String): FileTypeEnum = when (extensionOf(url)) {
    "png" -> FileTypeEnum.PNG
    "jpg", "jpeg" -> FileTypeEnum.JPG
    "pdf" -> FileTypeEnum.PDF
    "json" -> FileTypeEnum.JSON
    "mp4", "3gp", "mkv", "webm" -> FileTypeEnum.VIDEO
    "mp3", "wav", "ogg", "m4a", "aac" -> FileTypeEnum.AUDIO
    else -> FileTypeEnum.NOTHING
}

/**
 * The FileTypeEnum mapping knows only png and jpg as images, so gif, webp and bmp are checked
 * again from the raw extension in the else branch.
 */
fun String.getExFileType(): ExFileTypeEnum = when (getFileType(this)) {
    FileTypeEnum.PNG, FileTypeEnum.JPG -> ExFileTypeEnum.IMAGE
    FileTypeEnum.PDF -> ExFileTypeEnum.PDF
    FileTypeEnum.VIDEO -> ExFileTypeEnum.VIDEO
    FileTypeEnum.AUDIO -> ExFileTypeEnum.AUDIO
    else -> if (extensionOf(this) in listOf("gif", "webp", "bmp")) ExFileTypeEnum.IMAGE else ExFileTypeEnum.NOTHING
}

@JvmOverloads
fun showMessage(
    context: Context,
    title: String?,
    message: String,
    buttonText: String,
    buttonNegative: String? = null,
    onOkCallBack: (() -> Unit)? = null,
    noAction: (() -> Unit)? = null
): AlertDialog {
    // The dialog is not cancelable, so only a button press closes it.
    val builder = AlertDialog.Builder(context).setMessage(message).setCancelable(false)
        .setPositiveButton(buttonText) { _, _ -> onOkCallBack?.invoke() }
    // The title is set only when it is non-empty, and a negative button is added only when its
    // text is given.
    if (!title.isNullOrEmpty()) builder.setTitle(title)
    if (buttonNegative != null) builder.setNegativeButton(buttonNegative) { _, _ -> noAction?.invoke() }
    return builder.show()
}

@JvmName("showMessageOn")
fun Context.showMessage(
    title: String?,
    message: String,
    buttonText: String,
    buttonNegative: String?,
    onOkCallBack: (() -> Unit)? = null,
    noAction: (() -> Unit)? = null
) = showMessage(this, title, message, buttonText, buttonNegative, onOkCallBack, noAction)

/** Explains a permission before it is asked for; [onAllow] runs the request. */
fun showPermissionMessage(
    context: Context,
    title: String,
    message: String,
    detail: String,
    icons: List<Int>,
    buttonText: String,
    onAllow: () -> Unit
): AlertDialog {
    // A non-empty detail is appended after a blank line, and only the first icon in the list is
    // used.
    val builder = AlertDialog.Builder(context).setTitle(title)
        .setMessage(if (detail.isEmpty()) message else message + "\n\n" + detail)
        .setPositiveButton(buttonText) { _, _ -> onAllow() }
    icons.firstOrNull()?.let { builder.setIcon(it) }
    return builder.show()
}

@JvmName("showPermissionMessageOn")
fun Context.showPermissionMessage(
    title: String, message: String, detail: String, icons: List<Int>, buttonText: String, onAllow: () -> Unit
) = showPermissionMessage(this, title, message, detail, icons, buttonText, onAllow)

/** A dialog that stays until it is dismissed by the caller; returned so it can be. */
fun Context.showWaitingDialog(title: String?, content: String, positive: String?, negative: String?): AlertDialog {
    // Each button gets a null listener, so pressing one just dismisses the dialog, as AlertDialog
    // buttons do by default.
    val builder = AlertDialog.Builder(this).setMessage(content).setCancelable(false)
    if (title != null) builder.setTitle(title)
    if (positive != null) builder.setPositiveButton(positive, null)
    if (negative != null) builder.setNegativeButton(negative, null)
    return builder.show()
}

private fun ImageView.glideLoad(
    context: Context, source: Any?, placeHolder: Drawable?, isCircle: Boolean,
    onSuccess: () -> Unit, onFail: () -> Unit
) {
    // a name the server gave (a chat picture's content) loads from the file URL; device paths and URLs load as they are
    var request = Glide.with(context.applicationContext).load((source as? String)?.takeUnless { "://" in it }?.let(::checkImgUrl) ?: source)
    if (placeHolder != null) request = request.placeholder(placeHolder)
    if (isCircle) request = request.circleCrop()
    // Both callbacks return false, so Glide goes on with its normal handling: it puts the drawable
    // into the view on success, or the placeholder on failure.
    request.listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            onFail()
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            onSuccess()
            return false
        }
    }).into(this)
}

private fun hideHolder(holder: View?) {
    (holder as? ShimmerFrameLayout)?.stopShimmer()
    holder?.visibility = View.GONE
}

/**
 * Loads a tile image: [shimmerHolder] shows while loading and hides when done, [imgPlaceHolder]
 * is shown once the image is there, then [onLoadingFinish] and [onLoaded] run; [onFailedAction]
 * runs when it can't be loaded.
 */
fun ImageView.loadImage(
    context: Context,
    imageUrl: String?,
    shimmerHolder: View? = null,
    imgPlaceHolder: ImageView? = null,
    onLoadingFinish: (() -> Unit)? = null,
    onFailedAction: (() -> Unit)? = null,
    onLoaded: (() -> Unit)? = null
) {
    (shimmerHolder as? ShimmerFrameLayout)?.startShimmer()
    // The shimmer starts and shows before the request is made, so it covers the whole load.
    shimmerHolder?.visibility = View.VISIBLE
    glideLoad(context, imageUrl, null, false, {
        hideHolder(shimmerHolder)
        imgPlaceHolder?.visibility = View.VISIBLE
        onLoadingFinish?.invoke()
        onLoaded?.invoke()
    }, {
        hideHolder(shimmerHolder)
        onFailedAction?.invoke()
    })
}

/**
 * Loads a picture (URL, path or File): [placeHolder] (a Drawable) or the current picture of
 * [placeHolderResource]/[bgPlaceHolder] shows meanwhile, [isCircle] crops it round; the success
 * callbacks run in the order given, the failure ones when it can't be loaded.
 */
fun ImageView.loadImage(
    cxt: Context,
    source: Any?,
    placeHolder: Any? = null,
    isCircle: Boolean = false,
    doOnSuccess: (() -> Unit)? = null,
    doWhenLoadFailed: (() -> Unit)? = null,
    placeHolderResource: ImageView? = null,
    bgPlaceHolder: ImageView? = null,
    blurIntensity: Float = 0f,
    imageView: ImageView? = null,
    finished: (() -> Unit)? = null,
    failBlock: (() -> Unit)? = null,
    callbackBeforeSuccess: (() -> Unit)? = null,
    onLoadingFinish: (() -> Unit)? = null,
    listener: (() -> Unit)? = null
) {
    // Takes the first non-null of placeHolder (only when it is a Drawable), then the drawable
    // currently in placeHolderResource, then the one in bgPlaceHolder.
    val holder = placeHolder as? Drawable ?: placeHolderResource?.drawable ?: bgPlaceHolder?.drawable
    // a blurred preview is shown faded by the given intensity until the real picture arrives
    if (blurIntensity > 0f) alpha = 1f - blurIntensity
    // Alpha is reset to 1 on success and on failure alike, so a faded preview never stays faded.
    glideLoad(cxt, source, holder, isCircle, {
        alpha = 1f
        callbackBeforeSuccess?.invoke()
        imageView?.visibility = View.VISIBLE
        doOnSuccess?.invoke()
        finished?.invoke()
        onLoadingFinish?.invoke()
        listener?.invoke()
    }, {
        alpha = 1f
        doWhenLoadFailed?.invoke()
        failBlock?.invoke()
    })
}

/**
 * Resolves to the Any?-source overload, because a Drawable third argument cannot match the View?
 * shimmer parameter.
 */
fun loadImage(
    view: ImageView, context: Context, url: String?, placeHolder: Drawable?, isCircle: Boolean,
    doOnSuccess: (() -> Unit)? = null, doWhenLoadFailed: (() -> Unit)? = null
) = view.loadImage(context, url, placeHolder, isCircle, doOnSuccess, doWhenLoadFailed)

/**
 * Resolves to the shimmer overload, because view2 cannot fill the other overload's Boolean
 * isCircle.
 */
fun loadImage(view: ImageView, context: Context, urlImage: String?, shimmerCadre: View?, view2: ImageView?) =
    view.loadImage(context, urlImage, shimmerCadre, view2)

/**
 * Only found typefaces stay cached. getOrPut treats a stored null as missing, so a font that was
 * not found is looked up again on every call.
 */
private val fonts = HashMap<String, Typeface?>()

/**
 * The typeface named [font]: res/font/<name> of the app, else assets/fonts/<font>; null when
 * there is neither (the view keeps its font).
 */
private fun typeface(context: Context, font: String): Typeface? = fonts.getOrPut(font) {
    // Turns the name into a valid resource name (lowercase letters, digits and underscores): "Open
    // Sans-Bold.ttf" becomes "open_sans_bold".
    val name = font.substringBeforeLast('.').lowercase().replace(Regex("[^a-z0-9_]"), "_")
    val id = context.resources.getIdentifier(name, "font", context.packageName)
    if (id != 0) ResourcesCompat.getFont(context, id)
    else try {
        // A name with no dot gets ".ttf" appended, so "Roboto" is loaded from fonts/Roboto.ttf.
        // createFromAsset throws a RuntimeException when the asset is missing, and that is mapped
        // to null.
        Typeface.createFromAsset(context.assets, "fonts/" + if (font.contains('.')) font else "$font.ttf")
    } catch (e: RuntimeException) {
        null
    }
}

private fun applyFont(view: TextView, font: String) {
    // An empty font name leaves the view's current typeface unchanged.
    if (font.isEmpty()) return
    typeface(view.context, font)?.let { view.typeface = it }
}

fun setFont(view: TextView, font: String) = applyFont(view, font)

fun Context.setFont(view: TextView, font: String) = applyFont(view, font)

@JvmName("setFontOf")
fun TextView.setFont(font: String) = applyFont(this, font)

/** [view] takes the font when it shows text (form elements pass their label or input). */
fun View.setFont(font: String, view: View) {
    (view as? TextView)?.let { applyFont(it, font) }
}
