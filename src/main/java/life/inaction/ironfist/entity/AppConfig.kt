/*
 * Pairs an app's package, name and system flag with its Rule.
 */
package life.inaction.ironfist.entity

data class AppConfig(
    val packageName: String,
    val name: String,
    val rule: Rule,
    val isSystemApp: Boolean
)
