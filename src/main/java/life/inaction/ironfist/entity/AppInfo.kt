/*
 * An app's package name, name and system-app flag, without any rule.
 */
package life.inaction.ironfist.entity

data class AppInfo(
    val packageName: String,
    val name: String,
    val isSystemApp: Boolean
)
