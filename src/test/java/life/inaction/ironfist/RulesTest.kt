/*
 * Checks that RuleMapper turns each Rule into a code and back unchanged and reads a null code as
 * ALLOW, that Rule.codeOf throws for "Allow", and that SearchUtil matches a trimmed keyword
 * ignoring case.
 */
package life.inaction.ironfist

import life.inaction.ironfist.data.db.rules.RuleMapper
import life.inaction.ironfist.entity.Rule
import life.inaction.ironfist.util.SearchUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun ruleCodesRoundTripAndUnknownCodesAreRefused() {
        val mapper = RuleMapper()
        Rule.values.forEach { assertEquals(it, mapper.parseRule(mapper.toCode(it))) }
        assertEquals(Rule.ALLOW, mapper.parseRule(null))
        // Codes match exactly.
        assertEquals("There is no rule of Allow ", runCatching { Rule.codeOf("Allow") }.exceptionOrNull()?.message)
    }

    @Test
    fun searchMatchesTrimmedKeywordsIgnoringCase() {
        val search = SearchUtil()
        assertTrue(search.matches("  ", "Mail"))
        // Trimmed to "mAI", the keyword is found inside "Gmail" even though the case differs.
        assertTrue(search.matches(" mAI ", "Gmail"))
        assertFalse(search.matches("maps", "Mail"))
    }
}
