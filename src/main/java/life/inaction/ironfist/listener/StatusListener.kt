package life.inaction.ironfist.listener

/**
 * MainViewModel receives this as a Koin parameter, not from a module.
 */
interface StatusListener {
    fun start()
    fun isActive(): Boolean
    fun stop()
    fun addObserver(observer: Observer)
    fun isEnabled(): Boolean

    interface Observer {
        fun onConnected()
        fun onDisconnected()
    }
}
