package com.telvarel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * une classe pour les associations Tuile/Op
 */
@DatabaseTable
public class  CD_Tuile_OpCharge {
	
	private static final Logger				logger		= Logger.getLogger(CD_Tuile_OpCharge.class);

	
	/**
	 * Links a tile to a download operation. The (tuile, opCharge) pair is unique, so a repeated
	 * create fails and is only logged.
	 */
	@DatabaseField(generatedId = true)
	int		id;

	@DatabaseField(foreign = true,  index = true, uniqueCombo = true)
	CD_Tuile tuile;
	
	@DatabaseField(foreign = true,  index = true, uniqueCombo = true)
	CD_op_charge opCharge;
	
	
	CD_Tuile_OpCharge() {
		// ORMLITE needs a no-arg constructor 
	}

	/**
	 * creer un CD_Tuile_OpCharge pour sauvegarder une association
	 * @param t tuile associée
	 * @param op CD_op_charge en cours
	 */
	CD_Tuile_OpCharge(CD_Tuile t, CD_op_charge op)  { 
		this.tuile = t ; 
		this.opCharge = op; 
		
		try{
			DatabaseManager.getInstance().getHelper().getTuile_op_Dao().create(this);
		}
		catch(SQLException e) {
			logger.error( "save " + e);
		}
	}
	
	
	CD_Tuile getTuile(){
		try {
			// Reloads the foreign tile, which otherwise carries only its id. On failure the
			// partially loaded object is returned.
			DatabaseManager.getInstance().getHelper().getTuileDao().refresh(tuile);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return this.tuile ;
	}
	
	CD_op_charge getOpCharge(){
		try {
			DatabaseManager.getInstance().getHelper().getOpDao().refresh(opCharge);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return this.opCharge ;
	}
	
	
	/**
	 * supprimer de la base
	 */
	void supprime()
	{
		try{
			DatabaseManager.getInstance().getHelper().getTuile_op_Dao().delete(this);
		}
		catch(SQLException e) {
			logger.error( "save " + e);
		}				
	}
}
