/*
 * Matches app names case-insensitively; a blank keyword matches all.
 */
package life.inaction.ironfist.util

class SearchUtil {
  fun matches(keyword: String, appName: String): Boolean {
    if (keyword.isBlank()) {
      return true
    }
    return appName.contains(keyword.trim(), true)
  }
}
