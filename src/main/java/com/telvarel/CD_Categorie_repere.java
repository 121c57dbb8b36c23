/*
 * ORMLite entity for a marker group, with a lazily loaded collection of markers linked through
 * their categorie column. codePicto holds either a picto name or a palette colour code as text, so
 * the colour accessors parse it and fall back to 0. Each setter persists at once through sync,
 * which a subclass can route to another store.
 */
package com.telvarel;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class CD_Categorie_repere {

    private static final Logger logger = Logger.getLogger(CD_Categorie_repere.class);

    @DatabaseField(id = true)
    String id;

    @DatabaseField
    String nom;
    
    @DatabaseField
    String codePicto;

    @DatabaseField
    boolean categoriePerso;

    /**
     * Not loaded with the group; the markers are read from the database when the collection is
     * iterated.
     */
    @ForeignCollectionField(columnName = "categorie", eager = false)
    ForeignCollection<CD_Repere> reperes;
    
    /**
     * Because the file-backed subclass overrides this, every setter below writes to the store of
     * the runtime class.
     */
    void sync() {
        try {
			DatabaseManager.getInstance().getHelper().getCategorieRepereDao()
			        .update(this);
		} catch (SQLException e) {
            e.printStackTrace();
		}        
    }
    
    CD_Categorie_repere() {
    }

    /**
     * Inserts the row immediately; an id already in the table makes the insert fail, and the error
     * is only printed.
     */
    CD_Categorie_repere(String cat, String cp, String nom, boolean catperso) {
    	this.categoriePerso = catperso;
        this.id = cat;
        this.nom = nom;
        this.codePicto = cp;
        try {
            DatabaseManager.getInstance().getHelper().getCategorieRepereDao()
                    .create(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    String getCodePicto() {
        return(codePicto);
    }
    public int getCodeColor() {
        int code = 0;
        try {
        // Non-numeric or null text such as "default" gives 0, while "12" gives 12.
        code = Integer.parseInt(codePicto);
        } catch(Exception e) {
        }
        return(code);
    }

    void setCodeColor(int code) {
        String strCode = "" + code;
        // Compared as text so an unchanged colour causes no write, e.g. code 5 with codePicto "5"
        // is skipped.
        if (!strCode.equals(codePicto)) {
            codePicto = strCode;
            sync();

        }

    }
    
    void setColor(int c) {
        // The colour is turned into a palette code, which is then stored as text in codePicto.
        setCodeColor(PaletteCouleur.getInstance().getCodeColor(c));
    }

    int getColor() {
        return(PaletteCouleur.getInstance().getColor(getCodeColor()));
    }

    long getColorAsLong() {
        int code = 0;
        try {
        code = Integer.parseInt(getCodePicto());
        } catch(Exception e) {
        }
        return(
               ModeleCartes.getInstance()
                .getPaletteCouleur()
                .getColorAsLong(code));
    }

    void setCodePicto(String cp) {
    	// A null or unchanged picto is ignored, with no write.
    	if ((cp==null) || (cp.equals(codePicto))) {
    		return;
    	}
        codePicto = cp;
        sync();
    	
    }

    void setNom(String nom) {
        this.nom = nom;
        sync();
    }
    
    String getNom() {
        return nom;
    }

    void setPicto(String rsc) {
        this.codePicto = rsc;
        sync();
    }

    String getPicto() {
        return(codePicto);
    }

    @Override
    public String toString() {
        return("id:" + id + " nom:" + nom +" codePicto" + codePicto);
    }

    /**
     * Looks the group up by id and then deletes it; SQL errors are only printed.
     */
    static void delete(String gname) {
        try {
            CD_Categorie_repere catre = DatabaseManager
                    .getInstance().getHelper().getCategorieRepereDao()
                    .queryForId(gname);

            DatabaseManager
                    .getInstance().getHelper().getCategorieRepereDao()
                    .delete(catre);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    void delete() {
        try {
            DatabaseManager
                    .getInstance()
                    .getHelper()
                    .getCategorieRepereDao()
                    .delete(this);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
