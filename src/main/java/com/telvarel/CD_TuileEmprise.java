/*
 * Stores one link between a cached tile and an emprise as its own ORMLite row. Each constructor
 * inserts the row immediately, and the uniqueCombo pair makes the database reject a second link
 * for the same tile and emprise, which is only logged. The getters refresh the foreign object
 * before returning it, since a loaded link holds only the referenced ids.
 */
package com.telvarel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * une classe pour les associations Tuile/Emprise
 */
@DatabaseTable
public class  CD_TuileEmprise {
	
	private static final Logger				logger		= Logger.getLogger(CD_TuileEmprise.class);

	
	@DatabaseField(generatedId = true)
	int		id;

	@DatabaseField(foreign = true,  index = true, uniqueCombo = true)
	CD_Tuile tuile;
	
	@DatabaseField(foreign = true,  index = true, uniqueCombo = true)
	CD_Emprise emprise;
	
	
	CD_TuileEmprise() {
		// ORMLITE needs a no-arg constructor 
	}
	
	/**
	 * Takes the tile from an existing tile/operation link, so both links point at the same tile
	 * row.
	 */
	CD_TuileEmprise(CD_Tuile_OpCharge topc, int emp_id) {
		this.tuile = topc.tuile;
		this.emprise = DatabaseManager.getInstance().getEmpriseById(emp_id) ;
		try{
			DatabaseManager.getInstance().getHelper().getTuileEmpriseDao().create(this);
		}
		catch(SQLException e) {
			logger.error( "save " + e);
		}
	}

	/**
	 * creer un CD_TuileEmprise pour sauvegarder une association
	 * @param t tuile associée
	 * @param emp emprise associée
	 */
	CD_TuileEmprise(CD_Tuile t, CD_Emprise emp)  { 
		this.tuile = t ; 
		this.emprise = emp; 
		
		try{
			DatabaseManager.getInstance().getHelper().getTuileEmpriseDao().create(this);
		}
		catch(SQLException e) {
			logger.error( "save " + e);
		}
	}
	
	
	CD_Tuile getTuile(){
		try {
			// Reloads all tile columns into the referenced object, replacing any unsaved field
			// changes on it.
			DatabaseManager.getInstance().getHelper().getTuileDao().refresh(tuile);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return this.tuile ;
	}
	
	CD_Emprise getEmprise(){
		try {
			// Same reload for the emprise; on failure the possibly id-only object is returned as
			// is.
			DatabaseManager.getInstance().getHelper().getEmpriseDao().refresh(emprise);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return this.emprise ;
	}
	
	
	/**
	 * supprimer de la base
	 */
	void supprime()
	{
		try{
			DatabaseManager.getInstance().getHelper().getTuileEmpriseDao().delete(this);
		}
		catch(SQLException e) {
			logger.error( "save " + e);
		}				
	}
}
