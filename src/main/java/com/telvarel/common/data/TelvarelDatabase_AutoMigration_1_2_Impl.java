/*
 * Adds the controlled_features table when a version-1 database is upgraded to version 2. The table
 * has the same column definition that a fresh install creates, and IF NOT EXISTS stops a repeated
 * run from failing.
 */
package com.telvarel.common.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class TelvarelDatabase_AutoMigration_1_2_Impl extends Migration {
  public TelvarelDatabase_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `controlled_features` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `activated` INTEGER NOT NULL, `expiry_date` TEXT, `licence_key` TEXT, PRIMARY KEY(`id`))");
  }
}
