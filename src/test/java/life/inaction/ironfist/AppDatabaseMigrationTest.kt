/*
 * Writes a version-1 database file by hand at the path AppDatabase uses, then opens it through
 * IronFistRepositoryImpl. It checks that both apps and the single rule come through the upgrade as
 * AppConfig rows. The await helper observes a LiveData forever and idles until a non-null value
 * arrives.
 */
package life.inaction.ironfist

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import life.inaction.ironfist.data.IronFistRepositoryImpl
import life.inaction.ironfist.data.db.AppDatabase
import life.inaction.ironfist.entity.AppConfig
import life.inaction.ironfist.entity.Rule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseMigrationTest {
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        idleUntil { value != null }
        return value!!
    }

    @Test
    fun versionOneDatabaseOpensAsVersionTwoWithItsAppsAndRules() {
        val context = RuntimeEnvironment.getApplication()
        // mkdirs creates the databases directory first, because openOrCreateDatabase does not
        // create missing parent directories.
        val file = context.getDatabasePath(AppDatabase.getDatabaseName()).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE AppInfo (packageName TEXT NOT NULL, name TEXT NOT NULL, isSystemApp INTEGER NOT NULL, icon TEXT, PRIMARY KEY(packageName))")
            db.execSQL("CREATE TABLE AppRule (packageName TEXT NOT NULL, rule TEXT NOT NULL, PRIMARY KEY(packageName))")
            db.execSQL("INSERT INTO AppInfo VALUES ('com.example.maps', 'Maps', 1, NULL), ('com.example.mail', 'Mail', 0, 'mail.png')")
            db.execSQL("INSERT INTO AppRule VALUES ('com.example.mail', 'forbidden')")
            // Writing version 1 into the file's header means the repository's open has to upgrade
            // it.
            db.version = 1
        }

        val repository = IronFistRepositoryImpl(context)
        // Mail takes its FORBIDDEN rule from AppRule; Maps has no rule row and comes out as ALLOW,
        // with isSystemApp 1 read as true.
        assertEquals(
            listOf(AppConfig("com.example.mail", "Mail", Rule.FORBIDDEN, false), AppConfig("com.example.maps", "Maps", Rule.ALLOW, true)),
            repository.getAllConfigs().await()
        )
        // Maps, a system app with no rule, is left out here.
        assertEquals(listOf(AppConfig("com.example.mail", "Mail", Rule.FORBIDDEN, false)), repository.getEnabledConfigs().await())
    }
}
