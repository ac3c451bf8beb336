/*
 * Collects top-level helpers and extension functions for an Android app. They cover progress
 * dialogs and the soft keyboard, Glide image loading with circular crop and an optional border,
 * view animations and margins, and date and time parsing, formatting and pickers. They also cover
 * number and duration formatting, drop-down and popup menus, and Geocoder-based location lookups
 * guarded by runtime permission checks. Picker and menu helpers report a choice later by calling
 * GetValue.getValue with a HashMap whose "value" key holds the chosen string, plus "position" for
 * menus. convertTime and getTime turn parse failures into an empty string, while getMilliSeconds,
 * selectDate, selectTime and setLocationName let their exceptions reach the caller.
 */
package com.dradalor.utils

import android.Manifest
import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.dradalor.R
import com.dradalor.utils.custom.CustomTypefaceSpan
import com.cynenix.interfaces.GetValue

import java.io.IOException
import java.math.RoundingMode
import java.net.URLConnection
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Returns a dialog that is already showing. The cancel listener runs only when the dialog is
 * cancelled, for example by Back when isCancellable is true; a dismiss through dismissDialog does
 * not call it, and touches outside never cancel it.
 */
fun getProgressDialog(
    context: Context,
    isCancellable: Boolean = false,
    dialogDismissed: (DialogInterface) -> Unit = {},
): MyCustomProgressDialog {
    val dialog = MyCustomProgressDialog(context)
    dialog.isIndeterminate = true
    dialog.setCancelable(isCancellable)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    dialog.setOnCancelListener(dialogDismissed)
    return dialog
}

/**
 * Dismisses only a dialog that is showing and swallows any exception, so calling it twice does
 * nothing the second time.
 */
fun dismissDialog(context: Context, mProgressDialog: MyCustomProgressDialog) {
    try {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    } catch (e: Exception) {
    }
}

/**
 * toggleSoftInput flips the keyboard state, so calling this while the keyboard is already open
 * hides it; exceptions are printed and ignored.
 */
fun openSoftKeyboard(context: Context) {
    try {
        (context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
            InputMethodManager.SHOW_FORCED, 0
        )
    } catch (npe: NullPointerException) {
        npe.printStackTrace()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun closeSOftKeyboard(context: Context) {
    try {
        // The window token comes from the focused view or, failing that, the decor view; with a
        // non-Activity context both are null, so a null token is passed.
        val focusView = (context as? Activity)?.currentFocus ?: (context as? Activity)?.window?.decorView
        (context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            focusView?.windowToken, 0
        )
    } catch (npe: NullPointerException) {
        npe.printStackTrace()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The MIME type is guessed from the file name's extension only, not the content: "clip.mp4" gives
 * "video/mp4" and true, while an unknown extension yields null and false.
 */
fun isVideoFile(path: String?): Boolean {
    val mimeType = URLConnection.guessContentTypeFromName(path)
    return mimeType != null && mimeType.startsWith("video")
}

fun isImageFile(path: String?): Boolean {
    val mimeType = URLConnection.guessContentTypeFromName(path)
    return mimeType != null && mimeType.startsWith("image")
}

// Truncates the number to one decimal place
fun roundOffDecimal(number: String): String {
    if (number.isEmpty()) return "0.0"
    var df = DecimalFormat("#.#", DecimalFormatSymbols(Locale.US));
    df.roundingMode = RoundingMode.FLOOR
    var s = df.format(number.toDouble()).toDouble()
    return s.toString();
}

/**
 * Shows a spinning progress drawable as placeholder while Glide loads the model, which can be any
 * type Glide accepts, such as a URL string or Uri.
 */
fun <T> ImageView.loadImage(path: T) {
    val circularProgressDrawable = CircularProgressDrawable(this.context)
    circularProgressDrawable.strokeWidth = 5f
    circularProgressDrawable.centerRadius = 30f
    circularProgressDrawable.start()
    Glide.with(this.context)
        .load(path)
        .placeholder(circularProgressDrawable)
        .into(this)
}

fun <T> ImageView.loadCircularImage(
    model: T,
    borderSize: Float = 0f,
    borderColor: Int = Color.WHITE
) {
    val imageView = this
    val circularProgressDrawable = CircularProgressDrawable(imageView.context)
    circularProgressDrawable.strokeWidth = 5f
    circularProgressDrawable.centerRadius = 30f
    circularProgressDrawable.start()
    // Glide circle-crops the bitmap first; the custom target then optionally adds a border and
    // wraps the result in a circular RoundedBitmapDrawable. A null resource clears the image.
    Glide.with(imageView.context)
        .asBitmap()
        .load(model)
        .apply(RequestOptions.circleCropTransform())
        .placeholder(circularProgressDrawable)
        .into(object : BitmapImageViewTarget(imageView) {
            override fun setResource(resource: Bitmap?) {
                imageView.setImageDrawable(resource?.let {
                    val b = if (borderSize > 0) it.createBitmapWithBorder(
                        borderSize,
                        borderColor
                    ) else it
                    RoundedBitmapDrawableFactory.create(imageView.resources, b)
                        .apply { this.isCircular = true }
                })
            }
        })
}

/**
 * Returns a new bitmap grown by borderSize on every side. For a 100x80 source and border 4 the
 * result is 108x88, the radius is min(50, 40) = 40 and the centre is (54, 44).
 */
fun Bitmap.createBitmapWithBorder(
    borderSize: Float,
    borderColor: Int = Color.WHITE,
): Bitmap {
    val width = this.width + (borderSize * 2).toInt()
    val height = this.height + (borderSize * 2).toInt()
    val radius = Math.min(this.width / 2, this.height / 2).toFloat()
    val centerX = (this.width / 2) + borderSize
    val centerY = (this.height / 2) + borderSize

    val src = this
    val dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val paint = Paint();
    Canvas(dest).apply {

        drawARGB(0, 0, 0, 0);
        paint.run {
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        // This filled circle acts as a mask: with SRC_IN the next bitmap draw keeps only pixels
        // where the circle was painted, so everything outside it stays transparent.
        drawCircle(centerX, centerY, radius, paint)
        //src bitmap
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        drawBitmap(src, borderSize, borderSize, paint)
        //border
        paint.run {
            // Clearing the xfermode lets the border draw normally over the image; the stroke is
            // centred on the radius, so half its width lies inside the circle and half outside.
            this.xfermode = null
            style = Paint.Style.STROKE
            color = borderColor
            strokeWidth = borderSize
        }
        drawCircle(centerX, centerY, radius, paint)
    }
    return dest
}

/**
 * Returns 0 when hasNavBar reports none, otherwise the system navigation_bar_height dimension in
 * pixels, or 0 if that identifier is not found.
 */
fun getNavBarHeight(mContext: Activity): Int {
    if (hasNavBar(mContext).not()) {
        return 0
    }
    var navigationBarHeight = 0
    val rs = mContext.resources
    val id = rs.getIdentifier("navigation_bar_height", "dimen", "android")
    if (id > 0) {
        navigationBarHeight = rs.getDimensionPixelSize(id)
    }

    return navigationBarHeight
}

fun hasNavBar(context: Context): Boolean {
    // getIdentifier returns 0 when the system bool is missing, which counts as no navigation bar.
    // The cast below requires an Activity context, and the listener replaces any earlier
    // visibility listener on the decor view.
    val showNavId = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
    var hasNavBar = showNavId > 0 && context.resources.getBoolean(showNavId)
    // Also set when the system UI visibility changes
    (context as Activity).getWindow().getDecorView()
        .setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0) {
                hasNavBar = true
            }
        }
    return hasNavBar
}

@SuppressLint("InternalInsetResource")
fun getStatusBarHeight(context: Activity): Int {
    var result = 0
    // Reads the platform's status_bar_height dimension in pixels; 0 is returned when the
    // identifier lookup fails.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * The argument must be a Float or the cast throws. Values above 1000 are shown in kilometres with
 * two decimals, others in metres with one: 1500f gives "1.50 km", 850f gives "850.0 m".
 * String.format uses the default locale, so the separator may be a comma.
 */
fun distanceCount(distance: Any): String {
    val returnableString = if (distance as Float > 1000) {
        "${String.format("%.2f", distance / 1000)} km"
    } else {
        "${String.format("%.1f", distance)} m"
    }
    return returnableString
}

fun currencyCount(number: Float): String {
    val numberFormat: NumberFormat = NumberFormat.getCurrencyInstance()
    var returnableString: String? = null
    // Worked cases: 2500 gives "2.5K", 500 gives "0.5k km" and 50 gives "50.0 km".
    if (number > 999 && number < 1_000_000) {
        returnableString = String.format("%.1f", number / 1000) + "K"
    } else if (number > 99) {
        returnableString = String.format("%.1f", number / 1000) + "k km"
    } else {
        returnableString = "${String.format("%.1f", number)} km"
    }
    return returnableString
}

/**
 * Makes the view visible, then animates an integer from 0 to 100 over millis and divides each
 * value by 100 to set alpha from 0 to 1.
 */
fun View.fadeIn(millis: Long) {
    this.visible()
    val valueAnimator: ValueAnimator =
        ValueAnimator.ofObject(ArgbEvaluator(), 0, 100)
    valueAnimator.setDuration(millis)
    valueAnimator.addUpdateListener { animation ->
        this.alpha = animation.animatedValue.toString().toFloat() / 100
    }
    valueAnimator.start()
}

/**
 * Starts from full alpha even if the view was hidden. Alpha is updated only on API 21 and above,
 * and the view is set gone at the end only when isGone is true.
 */
fun View.fadeOut(millis: Long, isGone: Boolean = false) {
    this.visible()
    val valueAnimator: ValueAnimator =
        ValueAnimator.ofObject(ArgbEvaluator(), 100, 0)
    valueAnimator.setDuration(millis)
    valueAnimator.addUpdateListener { animation ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.alpha = animation.animatedValue.toString().toFloat() / 100
        }
    }
    valueAnimator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
            if (isGone) this@fadeOut.gone()
        }

        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }

    })
    valueAnimator.start()
}

/**
 * Grows the view from zero to full size around its centre; fillAfter keeps the final scale after
 * the animation ends.
 */
fun View.scaleIn(millis: Long) {
    val anim: Animation = ScaleAnimation(
        0f,
        1f,
        0f,
        1f,
        Animation.RELATIVE_TO_SELF,
        .5f,
        Animation.RELATIVE_TO_SELF,
        .5f
    )
    anim.fillAfter = true
    anim.duration = millis
    this.startAnimation(anim)
}

/**
 * Same as scaleIn, but the pivot x is at the full width, so growth starts from the right edge,
 * vertically centred.
 */
fun View.scaleInFromRight(millis: Long) {
    val anim: Animation = ScaleAnimation(
        0f,
        1f,
        0f,
        1f,
        Animation.RELATIVE_TO_SELF,
        1f,
        Animation.RELATIVE_TO_SELF,
        .5f
    )
    anim.fillAfter = true
    anim.duration = millis
    this.startAnimation(anim)
}

// Parses the time as UTC and formats it in the default time zone
fun convertTime(
    originalString: String?,
    givenFormat: String = "yyyy-MM-dd HH:mm:ss",
    format: String
): String {
    try {
        val parser = SimpleDateFormat(givenFormat, Locale.getDefault())
        parser.timeZone = TimeZone.getTimeZone("UTC")
        // A null input becomes an empty string, which fails to parse; any ParseException falls
        // through to the empty result below.
        var date = parser.parse(originalString ?: "")
        // The formatter keeps the default zone, so with pattern HH:mm the text "10:00" read as UTC
        // prints as "15:30" on a device at UTC+5:30.
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        return formatter.format(date ?: "")
    } catch (e: ParseException) {
    }
    return ""
}

/**
 * Like convertTime, but parses in the device's default zone, so only the pattern changes, not the
 * clock time: "14:05" with HH:mm in and hh:mm a out gives "02:05 PM" in an English locale.
 */
fun getTime(
    originalString: String?,
    givenFormat: String = "yyyy-MM-dd HH:mm:ss",
    format: String
): String {
    try {
        val parser = SimpleDateFormat(givenFormat, Locale.getDefault())
        var date = parser.parse(originalString ?: "")
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        return formatter.format(date ?: "")
    } catch (e: ParseException) {
    }
    return ""
}

/**
 * Returns epoch milliseconds for the parsed text. With convertToUTC the text is read as UTC,
 * otherwise in the device zone, so the two results differ by the zone offset. Unparseable or null
 * input throws ParseException to the caller.
 */
@Throws(ParseException::class)
fun getMilliSeconds(originalString: String?, format: String, convertToUTC: Boolean = true): Long {
    val date = SimpleDateFormat(format, Locale.getDefault()).apply {
        if (convertToUTC)
            timeZone = TimeZone.getTimeZone("UTC")
    }.parse(originalString ?: "")
    return date?.time!!
}

/**
 * Loads the drawable with the activity theme so that theme attributes inside it resolve; the
 * result is forced non-null.
 */
fun getRes(mContext: Activity, id: Int): Drawable {
    return ResourcesCompat.getDrawable(mContext.resources, id, mContext.theme)!!
}

/**
 * Sets start and end margins in pixels; a side that is not passed is reset to 0, not kept.
 */
fun View.setMarginStartEnd(start: Int = 0, end: Int = 0) {
    updateLayoutParamsTyped<ViewGroup.MarginLayoutParams> {
        marginStart = start
        marginEnd = end
    }
}

fun View.setMarginBottom(value: Int) {
    updateLayoutParamsTyped<ViewGroup.MarginLayoutParams> {
        this.bottomMargin = value
    }
}

fun View.setMarginTop(value: Int) {
    updateLayoutParamsTyped<ViewGroup.MarginLayoutParams> {
        this.topMargin = value
    }
}

/**
 * The cast throws if the current layout params are not of type T, for example when the parent uses
 * plain LayoutParams. Assigning them back through setLayoutParams makes the view request a new
 * layout after the block changes them.
 */
private inline fun <reified T : ViewGroup.LayoutParams> View.updateLayoutParamsTyped(block: T.() -> Unit) {
    val params = layoutParams as T
    block(params)
    layoutParams = params
}

/**
 * Tints the wrapper returned by DrawableCompat.wrap; callers must use the returned drawable, since
 * it may differ from the receiver.
 */
fun Drawable.tint(color: Int): Drawable {
    val wrappeddDrawable = DrawableCompat.wrap(this)
    DrawableCompat.setTint(wrappeddDrawable, color)
    return wrappeddDrawable
}

/**
 * color is a color resource id resolved through ContextCompat.getColor, unlike tint, which takes
 * an ARGB value; SRC_IN recolours the image while keeping its alpha.
 */
fun AppCompatImageView.changeTint(
    color: Int,
    mode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN,
) {
    this.setColorFilter(ContextCompat.getColor(this.context, color), mode)
}

//Drop dpowns
fun Context.showDropDown(
    view: View,
    stringArray: Array<String>,
    getValue: GetValue,
) {
    // Acts only when view is an AutoCompleteTextView; other views show nothing and get no
    // callback. Picking an item sends a map with "position" and the chosen string under "value".
    val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, stringArray)
    if (view is AutoCompleteTextView) {
        view.setAdapter(adapter)
        view.onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                getValue.getValue(hashMapOf<String, Any>().apply {
                    this["position"] = position
                    this["value"] = parent.adapter.getItem(position) as String
                })
            }
        view.showDropDown()
    }
}

fun Context.showPopupMenu(
    view: View,
    stringArray: Array<String>,
    getValue: GetValue,
) {
    // Each menu item uses its array index as group, id and order, which lets the click listener
    // map itemId straight back to stringArray.
    val popup = PopupMenu(this, view)
    stringArray.forEachIndexed { index, item ->
        popup.menu.add(
            index,
            index,
            index,
            getEditedString(
                stringArray[index], stringArray[index] to R.font.graphik_medium
            ),
        )
    }
    // Returning true marks the click as handled.
    popup.setOnMenuItemClickListener { item ->
        getValue.getValue(hashMapOf<String, Any>().apply {
            this["position"] = item.itemId
            this["value"] = stringArray[item.itemId]
        })
        true
    }
    popup.show()
}

/**
 * For each pair, styles the first occurrence of its text with the font resource in its second
 * value. In popup menus the pair is the whole string, so the span covers index 0 to its length.
 */
fun Context.getEditedString(
    allText: String,
    vararg pair: Pair<String, Int>,
): SpannableString {
    val spanString = SpannableString(allText)
    pair.forEach {

        val startIndex = allText.indexOf(it.first)
        val endIndex = startIndex + it.first.length
        val tf: Typeface =
            Typeface.create(
                ResourcesCompat.getFont(this, it.second),
                Typeface.NORMAL
            )
        spanString.setSpan(
            CustomTypefaceSpan("", tf),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Red is applied only when the full text is exactly "Delete" or "Remove", over the same
        // range as the font.
        if (allText == "Delete" || allText == "Remove")
            spanString.setSpan(
                ForegroundColorSpan(Color.RED),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
    }
    return spanString
}

/**
 * Opens a date picker set to _givenDate parsed with _givenFormat, or to today when no date is
 * given; _givenFormat must be non-null whenever _givenDate is non-empty. The chosen date is sent
 * as "value", formatted with _inFormat in Locale.US.
 */
@Throws(ParseException::class)
fun Context.selectDate(
    forDob: Boolean = false,
    _futureDate: Boolean = false,
    _givenFormat: String? = null,
    _givenDate: String? = null,
    _inFormat: String = "yyyy/MM/dd",
    _getValue: GetValue,
) {
    val myCalendar: Calendar = Calendar.getInstance()
    if (!(_givenDate.isNullOrEmpty())) {
        myCalendar.time = SimpleDateFormat(
            _givenFormat!!,
            Locale.getDefault()
        ).parse(_givenDate) ?: Date()
    }
    val year = myCalendar.get(Calendar.YEAR)
    val month = myCalendar.get(Calendar.MONTH)
    val day = myCalendar.get(Calendar.DAY_OF_MONTH)

    val dpd = DatePickerDialog(
        this,
        { _, Year, monthOfYear, dayOfMonth ->

            myCalendar.set(Calendar.YEAR, Year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val _sdf = SimpleDateFormat(_inFormat, Locale.US)
            _getValue.getValue(hashMapOf<String, Any>().apply {
                this["value"] = _sdf.format(myCalendar.time)
            })
        }, year, month, day
    )
    if (forDob)
        // Five 365-day years are 1825 days, or 157,680,000,000 ms; leap days are not counted.
        dpd.datePicker.maxDate = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * (365 * 5)) // at least five years ago
    if (_futureDate) {
        // Only the current moment and later can be picked.
        dpd.datePicker.minDate = System.currentTimeMillis()
    }
    dpd.show()
}

/**
 * The default _givenTime is computed at call time, so by default the dialog opens at the current
 * hour and minute. Only HOUR_OF_DAY and MINUTE change on the calendar, and the 12-hour dialog's
 * choice is returned as "value" formatted with _inFormat in the default locale.
 */
@Throws(ParseException::class)
fun Context.selectTime(
    _givenFormat: String? = "hh:mm a",
    _givenTime: String? = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date()),
    _inFormat: String = "hh:mm a",
    _getValue: GetValue,
) {

    val myCalendar: Calendar = Calendar.getInstance()
    if (!(_givenTime.isNullOrEmpty())) {
        myCalendar.time = SimpleDateFormat(
            _givenFormat!!,
            Locale.getDefault()
        ).parse(_givenTime) ?: Date()
    }
    val myTime = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
        myCalendar.set(Calendar.HOUR_OF_DAY, hour)
        myCalendar.set(Calendar.MINUTE, minute)
        val _sdf = SimpleDateFormat(_inFormat, Locale.getDefault())
        _getValue.getValue(hashMapOf<String, Any>().apply {
            this["value"] = _sdf.format(myCalendar.time)
        })
    }

    TimePickerDialog(
        this,
        myTime,
        myCalendar.get(Calendar.HOUR_OF_DAY),
        myCalendar.get(Calendar.MINUTE),
        false
    ).show()
}

/**
 * True when the text is empty or fails the platform email pattern, the reverse of isValidEmail.
 */
fun isInValidEmail(target: CharSequence): Boolean =
    TextUtils.isEmpty(target) || !Patterns.EMAIL_ADDRESS.matcher(target).matches()

/**
 * Null returns "" instead of throwing; otherwise the instant is formatted in the device's default
 * time zone.
 */
fun dateFromMillis(dateInMilliseconds: Long?, dateFormat: String): String {
    if (dateInMilliseconds == null) return ""
    dateInMilliseconds.toLong()
    val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = dateInMilliseconds
    return formatter.format(calendar.time)
}


/**
 * With wantHours, 3725 s is 1 h, 2 min and 5 s, so "01:02:05". wantDays is read only when
 * wantHours is false: 90061 s gives "01:01:01:01". With neither, hours are dropped and 3725 gives
 * "02:05".
 */
fun formatSeconds(
    seconds: Int,
    wantHours: Boolean = true,
    wantDays: Boolean = false
): String {
    return if (wantHours) {
        getTwoDecimalsValue(seconds / 3600) + ":" +
                getTwoDecimalsValue(seconds % 3600 / 60) + ":" +
                getTwoDecimalsValue(seconds % 60)
    } else {
        if (wantDays) {
            getTwoDecimalsValue(seconds / (3600 * 24)) + ":" +
                    getTwoDecimalsValue(seconds % (3600 * 24) / 3600) + ":" +
                    getTwoDecimalsValue(seconds % 3600 / 60) + ":" +
                    getTwoDecimalsValue(seconds % 60)
        } else getTwoDecimalsValue(seconds % 3600 / 60) + ":" +
                getTwoDecimalsValue(seconds % 60)
    }
}

/**
 * Pads 0 to 9 with a leading zero; larger or negative values are returned as plain digits, such as
 * "123" or "-5".
 */
fun getTwoDecimalsValue(value: Int): String {
    return if (value in 0..9) {
        "0$value"
    } else value.toString() + ""
}

/**
 * Below 60 minutes it shows whole minutes, otherwise hours and minutes: 1500 s is "25 min", and
 * 5400 s is 90 min, shown as "01:30 h". Fractions of a minute are dropped.
 */
fun getSleepTime(seconds: Int): String {
    val minutes = seconds.toFloat() / 60
    return if (minutes < 60) {
        getTwoDecimalsValue(minutes.toInt()) + " min"
    } else {
        getTwoDecimalsValue((minutes / 60).toInt()) + ":" + getTwoDecimalsValue((minutes % 60).toInt()) + " h"
    }
}

/**
 * Status 0 shows the given message, 3 calls logout, and any other code, including null, shows a
 * generic "Error" toast.
 */
fun Context.manageError(statusCode: Int?, message: String?) {
    when (statusCode) {
        0 -> {
            ShowToast(message ?: "", this, true)
        }
        3 -> {
            this.logout()
        }
        else -> ShowToast("Error", this, true)
    }
}

fun CharSequence.isValidEmail(): Boolean =
    isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()


/**
 * Uses reflection on a vendor window class named by the string; where it is absent, Class.forName
 * throws, the exception is printed and false is returned. The static flag is passed as the mask to
 * setExtraFlags, so darkmode true sets that flag and false clears it.
 */
fun setMiuiStatusBarDarkMode(activity: Activity, darkmode: Boolean): Boolean {
    val clazz: Class<*> = activity.getWindow().javaClass
    try {
        @SuppressLint("PrivateApi") val layoutParams =
            Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_LIGHT_MODE")
        val darkModeFlag = field.getInt(layoutParams)
        val extraFlagField =
            clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        extraFlagField.invoke(activity.window, if (darkmode) darkModeFlag else 0, darkModeFlag)
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}


/**
 * Returns the locality of the first geocoder result; any failure, including an empty result list,
 * is caught and gives an empty string.
 */
fun geoLocation(mContext: Activity, lat: Double, lng: Double): String {
    try {
        val geoCoder: Geocoder = Geocoder(mContext, Locale.getDefault())
        try {
            val location: List<Address> = geoCoder.getFromLocation(lat, lng, 1)
            return location[0].locality

        } catch (e: IOException) {
            e.printStackTrace()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * True only when both fine and coarse location are granted.
 */
fun checkPermission(mContext: Activity): Boolean {
    val result1 =
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
    val result2 =
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
    return result1 == PackageManager.PERMISSION_GRANTED
            && result2 == PackageManager.PERMISSION_GRANTED
}

/**
 * Request code 1 identifies the answer in the activity's onRequestPermissionsResult.
 */
fun requestPermission(mContext: Activity) {
    ActivityCompat.requestPermissions(
        mContext,
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ),
        1
    )
}

/**
 * Reverse-geocodes the coordinates stored under "latitude" and "longitude", read through Prefs
 * with "0" as default. An IOException from the geocoder reaches the caller, while an empty result
 * keeps the "null, null" text. On success the text is the first address line and country code
 * joined by ", ".
 */
@Throws(IOException::class)
fun setLocationName(mContext: Activity): String {
    var locationName = "null, null"
    val geocoder = Geocoder(mContext, Locale.getDefault())
    val list = geocoder.getFromLocation(
        Prefs.getValue(mContext, "latitude", "0")!!.toDouble(),
        Prefs.getValue(mContext, "longitude", "0")!!.toDouble(),
        1
    );
    try {
        locationName =
            String.format("%s, %s", list[0].getAddressLine(0), list[0].countryCode);
    } catch (e: Exception) {
    }
    return locationName
}

/**
 * manageError calls this for status code 3.
 */
fun Context.logout() {
}
