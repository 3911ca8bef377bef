package life.inaction.ironfist.util

import android.content.Context
import org.koin.core.context.KoinContextHandler

/** Get a string resource using the Context provided by Koin. */
fun string(resId: Int): String = KoinContextHandler.get().get<Context>().getString(resId)
