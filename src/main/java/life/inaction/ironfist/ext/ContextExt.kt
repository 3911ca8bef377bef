/*
 * Shortcuts for the connectivity service and for short or long toasts built from a string resource
 * id or text.
 */
package life.inaction.ironfist.ext

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

/**
 * Looked up via applicationContext on each access.
 */
val Context.connectivityManager
    get() = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun Context.toast(text: Int) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.toast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.toastLong(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}
