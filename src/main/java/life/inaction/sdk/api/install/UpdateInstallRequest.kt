/*
 * Only appVersion must be given, while brand, model and phoneVersion default to null when omitted.
 */
package life.inaction.sdk.api.install

import androidx.annotation.Keep

@Keep
data class UpdateInstallRequest(val brand: String? = null, val model: String? = null, val phoneVersion: String? = null, val appVersion: String)
