/*
 * Three network states as a plain enum with no stored data.
 */
package life.inaction.ironfist.entity

enum class NetworkStatus {
    WIFI,
    CELLULAR,
    OFF
}
