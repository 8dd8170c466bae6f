/*
 * Lazily builds one shared IntroImageDatabase from the application context and drops all data,
 * rather than migrating, when the schema version changes.
 */
package kr.co.garletia.repository.intro

import android.content.Context
import androidx.room.Room

object IntroImageDatabaseProvider {

  private lateinit var INSTANCE: IntroImageDatabase

  fun getDatabase(context: Context): IntroImageDatabase {
    // Locking on the class object means concurrent first calls build only one instance.
    synchronized(IntroImageDatabase::class.java) {
      if (!::INSTANCE.isInitialized) {
        INSTANCE = Room.databaseBuilder(
          context.applicationContext,
          IntroImageDatabase::class.java,
          "introimage"
        ).fallbackToDestructiveMigration().build()
      }
    }
    return INSTANCE
  }
}
