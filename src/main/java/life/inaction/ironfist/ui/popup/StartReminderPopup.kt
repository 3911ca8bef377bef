/*
 * A popup showing the reminder layout with its own background, 8dp elevation and wrap-content
 * size; it takes focus and is dismissed by touches outside. showAtStartButton places it up and to
 * the left of the given button.
 */
package life.inaction.ironfist.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import life.inaction.ironfist.R
import life.inaction.ironfist.ext.dp2px
import java.util.Locale

class StartReminderPopup(context: Context) : PopupWindow(context) {

  init {
    contentView = LayoutInflater.from(context).inflate(R.layout.view_start_reminder, null)
      setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_start_reminder))
      setOutsideTouchable(true)
      setFocusable(true)
      setElevation(8.dp2px(context).toFloat())
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      width = ViewGroup.LayoutParams.WRAP_CONTENT
  }

  fun showAtStartButton(startButton: View) {
    val currentLocale = Locale.getDefault().toString()
    // Locale strings beginning with zh in any case, such as zh_CN, shift it 60dp left; all others
    // 78dp.
    val dpX = if (currentLocale.startsWith("zh", true)) 60 else 78
    PopupWindowCompat.showAsDropDown(
      this,
      startButton,
      -dpX.dp2px(contentView.context),
      -120.dp2px(contentView.context),
      Gravity.TOP
    )
  }
}
