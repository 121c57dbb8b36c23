/*
 * Room DAO for the controlled_features rows: readAll returns every row, or an empty list when
 * there are none; insertAll writes a batch with replacement; deleteAll empties the table.
 * ActivatedFeaturesDao_Impl implements it.
 */
package com.telvarel.account.controlledfeatures

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The rows of the activated features and maps; ControlledFeatureRepository replaces them as a whole.
 */
@Dao
interface ActivatedFeaturesDao {

    @Query("SELECT * FROM $CONTROLLED_FEATURES_TABLE_NAME")
    suspend fun readAll(): List<ControlledFeatureRow>

    /**
     * The id alone is the key, so a map sharing an id with a feature replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(rows: List<ControlledFeatureRow>)

    @Query("DELETE FROM $CONTROLLED_FEATURES_TABLE_NAME")
    suspend fun deleteAll()
}
