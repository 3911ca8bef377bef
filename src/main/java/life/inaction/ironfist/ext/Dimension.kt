package life.inaction.ironfist.ext

import android.content.Context
import android.util.TypedValue

/**
 * Truncates toward zero. At density 1.5, 3 dp is 4.5 px, which becomes 4.
 */
fun Number.dp2px(context: Context) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    toFloat(),
    context.resources.displayMetrics
).toInt()
