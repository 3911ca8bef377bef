/*
 * Each Rule carries a string code; codeOf maps a code back exactly, throwing for any unknown
 * string.
 */
package life.inaction.ironfist.entity

// Defines some rules when the connection is made
enum class Rule(val code: String) {
    ALLOW("allow"),
    WIFI("wifi"),
    FORBIDDEN("forbidden");

    companion object {

        /**
         * Caches values() once, since each values() call returns a new array.
         */
        val values: Array<Rule> = values()

        @Throws(Exception::class)
        fun codeOf(code: String): Rule {
            return when (code) {
                ALLOW.code -> ALLOW
                WIFI.code -> WIFI
                FORBIDDEN.code -> FORBIDDEN
                else -> throw Exception("There is no rule of $code ")
            }
        }
    }
}
