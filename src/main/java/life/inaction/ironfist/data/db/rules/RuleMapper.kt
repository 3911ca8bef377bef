/*
 * Converts between stored rule strings and Rule values; a null string reads as ALLOW.
 */
package life.inaction.ironfist.data.db.rules

import life.inaction.ironfist.entity.Rule

class RuleMapper {
    @Throws(Exception::class)
    fun parseRule(rule: String?): Rule {
        return rule?.let { Rule.codeOf(it) } ?: Rule.ALLOW
    }

    fun toCode(rule: Rule): String {
        return rule.code
    }
}
