/*
 * Abstract Room database that IntroImageDatabaseProvider builds under the name introimage.
 */
package kr.co.garletia.repository.intro

import androidx.room.RoomDatabase

abstract class IntroImageDatabase : RoomDatabase()
