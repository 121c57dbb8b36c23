/*
 * ORMLite entity for a track group, with a lazily loaded collection of tracks linked through their
 * categorie column. It keeps the same fields and colour parsing as the marker group. Unlike that
 * class, its picto and colour setters write even when the value is unchanged, and a failed insert
 * is also sent to the remote log.
 */
package com.telvarel;

import com.telvarel.monitoring.CrashlyticsWrapperKt;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class CD_Categorie_trace {

    private static final Logger logger = Logger.getLogger(CD_Categorie_trace.class);

    @DatabaseField(id = true)
    String id;

    @DatabaseField
    String nom;
    
    @DatabaseField
    String codePicto;

    @DatabaseField
    boolean categoriePerso;

    @ForeignCollectionField(columnName = "categorie", eager = false)
    ForeignCollection<CD_Trace> traces;

    void sync() {
        try {
            DatabaseManager.getInstance().getHelper().getCategorieTraceDao().update(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
 
    CD_Categorie_trace() {
    }

    CD_Categorie_trace(String cat, String cp, String nom, boolean catperso) {
    	this.categoriePerso = catperso;
        this.id = cat;
        this.nom = nom;
        this.codePicto = cp;
        try {
            // Inserts the row at once; a failure is printed and reported remotely with the group
            // id.
            DatabaseManager.getInstance().getHelper().getCategorieTraceDao().create(this);
        } catch (SQLException e) {
            e.printStackTrace();
            CrashlyticsWrapperKt.remoteLog("Issue while creating track group: " + cat, e);
        }
    }

    String getCodePicto() {
        return(codePicto);
    }

    void setCodePicto(String cp) {
        // No null or change check, so every call writes the row.
        codePicto = cp;
        sync();
    }
    public int getCodeColor() {
        int code = 0;
        try {
        // Non-numeric or null text such as "default" gives 0.
        code = Integer.parseInt(codePicto);
        } catch(Exception e) {
        }
        return(code);
    }

    void setCodeColor(int code) {
        codePicto = "" + code;
        sync();
    }
    
    void setColor(int c) {
        // The colour is turned into a palette code and stored as text through setCodeColor.
        setCodeColor(PaletteCouleur.getInstance().getCodeColor(c));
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

    void setNom(String nom) {
        this.nom = nom;
        sync();
    }
    
    String getNom() {
        return nom;
    }

    @Override
    public String toString() {
        // Returns only the name, without id or picto.
        return(nom);
    }

    /**
     * Looks the group up by id and then deletes it; SQL errors are only printed.
     */
    static void delete(String gname) {
        try {
            CD_Categorie_trace catre = DatabaseManager
                    .getInstance().getHelper().getCategorieTraceDao()
                    .queryForId(gname);

            DatabaseManager
                    .getInstance().getHelper().getCategorieTraceDao()
                    .delete(catre);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
