/*
 * Builds the Room database under a fixed file name; JvmName sets the facade class name that Java
 * callers see.
 */
@file:JvmName("TelvarelDatabaseKt")

package com.telvarel.common.data

import android.content.Context
import androidx.room.Room

fun initRoomDatabase(applicationContext: Context): TelvarelDatabase {
    return Room.databaseBuilder(
        applicationContext,
        TelvarelDatabase::class.java,
        DATABASE_NAME
    ).build()
}


private const val DATABASE_NAME = "telvarel-database"
