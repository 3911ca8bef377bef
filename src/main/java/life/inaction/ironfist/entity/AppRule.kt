/*
 * Links one package name to its Rule, without name or system flag.
 */
package life.inaction.ironfist.entity

data class AppRule(
    val packageName: String,
    val rule: Rule
)
