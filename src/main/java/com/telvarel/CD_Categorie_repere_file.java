/*
 * Marker group kept as a MyFolder on local storage and optionally in the cloud, instead of as a
 * database row. Its constructors use the parent's empty no-argument constructor, so no row is
 * inserted, and the sync override sends every inherited setter to the folder. New group ids come
 * from a sequence file, with a clock-based fallback. update reconciles the folder with the
 * in-memory name and picto and chooses a metadata rewrite, a migration or a detach from the cloud.
 * migrateToCloud wraps the folder migration in show and hide messages to the cloud service and
 * leaves a flag set until finMigration is called. The list helpers read markers either from the
 * folder's local files or from the trace layer's in-memory tables.
 */
package com.telvarel;

import android.os.Message;
import android.os.RemoteException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CD_Categorie_repere_file extends CD_Categorie_repere {

    static final Logger logger = Logger.getLogger(CD_Categorie_repere_file.class);
    /**
     * Last id handed out by the fallback in nouveauIdGroupeRepere, shared by all instances in the
     * process.
     */
    private static int dernierIdSecours = 0;
    MyFolder theFolder;
    /**
     * Set by migrateToCloud and cleared only by finMigration, so a caller must call finMigration
     * once the migration is over.
     */
    private boolean migrationToCloudEnCours = false;
    boolean exist() {
        return(theFolder.getTheFileFolder().exists());
    }
    CD_Categorie_repere_file(CD_Categorie_repere cr, boolean inCloud) {

        // Ids containing "nouveau_" are replaced by the next sequence id, such as "GRepere_42";
        // any other id is kept so the folder matches the same group.
        if(cr.id.contains("nouveau_")) {
            this.id = "GRepere_" + nouveauIdGroupeRepere();
            this.nom = cr.nom;
        } else {
            this.id = cr.id;
            this.nom = cr.nom;
        }
        this.codePicto = cr.codePicto;
        this.categoriePerso = cr.categoriePerso;
        this.theFolder = new MyFolder(
                inCloud,
                id,
                nom,
                codePicto,
                categoriePerso,
                MyFolder.TypeFolder.GREPERES);
    }

    CD_Categorie_repere_file(MyFolder myFolder) {
        this.theFolder = myFolder;
        this.id = myFolder.getId();
        this.nom = myFolder.getTitle();
        this.codePicto = myFolder.getCodePicto();
        this.categoriePerso = myFolder.getCategoriePerso();
    }
    
    CD_Categorie_repere_file(String cat, String cp, String nom, boolean inCloud) {
        this.id = cat;
        this.nom = nom;
        this.codePicto = cp;
        // This constructor always marks the group as personal; the five-argument one takes the
        // flag explicitly.
        this.categoriePerso = true;
        this.theFolder = new MyFolder(
                inCloud,
                id,
                nom,
                codePicto,
                categoriePerso,
                MyFolder.TypeFolder.GREPERES);
    }
    CD_Categorie_repere_file(String cat, String cp, String nom, boolean inCloud, boolean categoriePerso) {
        this.id = cat;
        this.nom = nom;
        this.codePicto = cp;
        this.categoriePerso = categoriePerso;
        this.theFolder = new MyFolder(
                inCloud,
                id,
                nom,
                codePicto,
                categoriePerso,
                MyFolder.TypeFolder.GREPERES);
    }

    boolean isGroupeReperesEL() {
        // Case-sensitive substring test anywhere in the id.
        return(id.contains("EL"));
    }

    CD_Categorie_repere_file(String nom, boolean inCloud) {
        // The picto "default" parses to colour code 0 in getCodeColor.
        this("GRepere_" + nouveauIdGroupeRepere(),"default", nom, inCloud);
    }

    void update(boolean inCloud, boolean inCloudwasInitiallyUpdated) {
        boolean titreChange = false;

        // Must be computed before setTitle below, or it would always be false.
        titreChange = ! theFolder.getTitle().equals(nom);
        logger.debug("update --" + theFolder.getTitle() + "--" + nom+"--" + titreChange);

        theFolder.setCodePicto(codePicto);
        theFolder.setTitle(nom);
        // With both flags true, the metadata is rewritten only on a title change. With the first
        // flag false and the second true, migration runs. With the second flag false and inCloud
        // true, the group is detached from its cloud copy. With both false, only the folder's
        // fields change.
        if (inCloudwasInitiallyUpdated) {
            if (inCloud) {
                if(titreChange) {
                    theFolder.majMetadonnées(false, " update CD-Categorie 1");
                }
            } else {
                migrateToCloud();
            }
        } else {
            if (inCloud) {
                theFolder.deleteCloudImage();
                theFolder.setDriveFolderId("");
                theFolder.majMetadonnées(true, " update CD-Categorie 2");
            }
        }
    }

    void finMigration() {
        migrationToCloudEnCours = false;
    }
    
    boolean isMigrationEnCours() {
        return(migrationToCloudEnCours);
    }
    
    
    // Notifies the cloud service of the start (Cloud.REQUETE_SERVICE_SHOW_CLOUD_ACTIVITY) and end
    // (Cloud.REQUETE_SERVICE_HIDE_CLOUD_ACTIVITY) of the migration
    void migrateToCloud() {
        try {
            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_SHOW_CLOUD_ACTIVITY,
                    this));
        } catch (RemoteException e) {
            logger.debug(e.toString());
        }
        // Set only after the show message is sent, and still true when this method returns.
        migrationToCloudEnCours = true;
        
        // Runs on the calling thread between the two messages; a RemoteException on either send is
        // only logged and does not stop the migration.
        theFolder.migrateToCloud(true);

        try {
            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_SERVICE_HIDE_CLOUD_ACTIVITY,
                    this));
        } catch (RemoteException e) {
            logger.debug(e.toString());
        }
    }
    
    static int nouveauIdGroupeRepere() {
        File f = new File(
                TileCache.getTelvarelDataDir(),
                "Groupes_reperes/sequence_greperes");

        try {
        DataInputStream in = new DataInputStream(
                new FileInputStream(f));
        // If the file holds 41, this returns 42 and the file then holds 42; a missing file raises
        // an IOException and leads to the fallback, which does not write the file.
        int seq = in.readInt() + 1;
        in.close();
            DataOutputStream out = new DataOutputStream(
                    new FileOutputStream(f));
            out.writeInt(seq);
            out.close();
        return(seq);
        } catch (IOException e) {
            logger.trace("erreur nouveauIdGroupeRepere " + e.toString());
        }
        // Used when the sequence file is missing or unreadable: an id derived from the clock,
        // strictly increasing within this process.
        dernierIdSecours = Math.max(dernierIdSecours + 1, (int) (System.currentTimeMillis() / 1000));
        return(dernierIdSecours);
    }
    List<CD_Repere> getList() {
        List<CD_Repere> reperes = new ArrayList<CD_Repere>();
        // Builds a new list of new wrapper objects on each call, so changing the list does not
        // change the folder.
        for(MyFile tf : theFolder.getLocalFiles()) {
            reperes.add(new CD_Repere_file(tf,this));
        }
        return(reperes);
    }
    List<MyFile> getListLocal() {
        List<MyFile> reperes = new ArrayList<MyFile>();
        // Reads from the trace layer's in-memory tables, keyed by this group's id, rather than
        // from the folder; the store must be a Mag_reperes_traces_file and each entry's poiData a
        // CD_Repere_file.
        for(Repere_pos rp : ((Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).tables_groupes.get(id)) {
            reperes.add(((CD_Repere_file)rp.poiData).getMyFile());
        }
        return(reperes);
    }

    void supprimerLesDoublons() {
        List<CD_Repere> reperes=getList();

        // Sorting by title puts likely duplicates side by side, since each marker is compared only
        // with the last one kept.
        Collections.sort(reperes, new Comparator<CD_Repere>(){

                        @Override
                        public int compare(CD_Repere arg1, CD_Repere arg2) {
                            if ((arg1 == null) || (arg1.titre==null) || (arg2 == null)|| (arg2.titre==null)) {
                                return(1);
                            }
                            return(arg1.titre.compareTo(arg2.titre));
                        }
        });

        CD_Repere_file last = null;
        // With titles A, A, B, the second A is compared with the first and deleted if estDoublon
        // is true, so the first A stays last kept; B then becomes last.
        for(CD_Repere repere : reperes) {
            if ((last != null) &&
                (last.estDoublon(repere))) {
                repere.delete();
            } else {
                last = (CD_Repere_file) repere;
            }
        }

    }
    @Override
    void sync() {
	        // Writes name and picto into the folder before its sync, in place of the parent's
	        // database update.
	        theFolder.setCodePicto(codePicto);
	        theFolder.setTitle(nom);
	        theFolder.sync();
    }

    public boolean isInCloud() {
        return(theFolder.isInCloud());
    }


    public void move(MyFile tf, CD_Categorie_repere_file destcat) {
        theFolder.move(tf,destcat.theFolder);
    }

    /**
     * Static, so it hides the parent's delete(String) rather than overriding it; the group is
     * found through the trace layer and its folder is deleted.
     */
    static void delete(String gname) {
        logger.debug("delete " + gname);
        ((Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).
        findCatRepereById(gname).
        delete();
    }

    @Override
    void delete() {
        theFolder.delete(false,false);
    }

    @Override
    void setNom(String nom) {
        // Unlike the parent, a null or unchanged name causes no write.
        if ((nom == null) || (nom.equals(this.nom))) {
            return;
        }
        this.nom = nom;
        sync();
    }

    void setId(String nomver) {
        id = nomver;
       // The folder's id follows only when a folder is attached.
       if (theFolder != null) {
            theFolder.setId(nomver);
        }
    }

    long getVersion() {
        return(theFolder.getVersion());
    }

    @Override
    public String toString() {
        return("id:" + id + " nom:" + nom +" codePicto" + codePicto + " did " + theFolder.getDriveFolderId());
    }
}
