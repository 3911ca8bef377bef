/*
 * Keeps one-time UI flags, the show-all-apps choice and the first start time in a private
 * SharedPreferences file. Getters read with defaults, so missing keys read as false or -1. Setters
 * write asynchronously through apply().
 */
package life.inaction.ironfist.repository.prefs

import android.content.Context

class AppPreferences(context: Context) {
    /**
     * SharedPreferences caches instances by name within a process, so every AppPreferences
     * instance shares the same in-memory values.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getFirstStartTime(): Long {
        // -1 means no start time has been stored yet.
        return preferences.getLong(FIRST_START_TIME, -1)
    }

    fun isReviewRequested(): Boolean = preferences.getBoolean(REVIEW_REQUESTED, false)

    fun isOnBoardShown(): Boolean = preferences.getBoolean(ON_BOARD_SHOWED, false)

    fun isPermissionReminderShown(): Boolean =
        preferences.getBoolean(PERMISSION_REMINDER_SHOWED, false)

    fun setFirstStartTime(time: Long) {
        with(preferences.edit()) {
            putLong(FIRST_START_TIME, time)
            // apply() updates memory at once and writes to disk in the background, so a later read
            // in the same process already sees the new value.
            apply()
        }
    }

    fun markReviewRequested() {
        with(preferences.edit()) {
            putBoolean(REVIEW_REQUESTED, true)
            apply()
        }
    }

    /**
     * The mark methods only ever set true, and nothing here clears these flags.
     */
    fun markOnBoardShown() {
        preferences.edit()
            .putBoolean(ON_BOARD_SHOWED, true)
            .apply()
    }

    fun markPermissionReminderShown() {
        preferences.edit()
            .putBoolean(PERMISSION_REMINDER_SHOWED, true)
            .apply()
    }

    fun setShowAllApps(show: Boolean) {
        preferences.edit()
            .putBoolean(SHOW_ALL_APPS, show)
            .apply()
    }

    fun isShowAllApps(): Boolean {
        return preferences.getBoolean(SHOW_ALL_APPS, false)
    }

    /**
     * These key strings persist on the device, so renaming one makes its stored value read as the
     * default.
     */
    companion object {
        private const val PREFERENCES_NAME = "app_preference"
        private const val FIRST_START_TIME = "first_start_time"
        private const val REVIEW_REQUESTED = "review_requested"
        private const val ON_BOARD_SHOWED = "on_board_showed"
        private const val PERMISSION_REMINDER_SHOWED = "permission_reminder_showed"
        private const val SHOW_ALL_APPS = "show_all_apps"
    }
}
