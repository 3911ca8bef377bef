/*
 * Holds a check that IronFistApp runs first in onCreate.
 */
package life.inaction.ironfist

class StartupChecks {

    fun checkApp(app: IronFistApp) {
    }
}
