/*
 * Lists the rule categories the main app list can be narrowed to.
 */
package life.inaction.ironfist.ui.main

enum class AppFilter {
    All,
    Allow,
    WiFi,
    Forbidden
}
