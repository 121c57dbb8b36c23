/*
 * Models one app data folder as a local directory holding a group.properties metadata file,
 * optionally mirrored as a Google Drive folder. Each instance is built in one of three ways: from
 * an existing directory, from Drive metadata, or as a new folder that creates its directory and
 * may ask the cloud service to create it too. Metadata changes end in majMetadonnées, which
 * rewrites group.properties and, when Drive must follow, posts a Message carrying this folder to
 * TelvarelApplication.mServiceCloud. The type sets the local path, the parent taken from
 * DatabaseManagerCloud, the Drive space and which files are listed as content.
 */
package com.telvarel;

import android.os.Message;
import android.os.RemoteException;

import com.google.api.services.drive.model.File;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MyFolder {
    private final static Logger logger = Logger
            .getLogger(MyFolder.class);

    /**
     * The type drives buildInLocal (local path), initParentFolder (parent), isPublic (Drive space)
     * and getSuffixeDefaut/getDataModel (which files count as content and how they are read).
     */
    public enum TypeFolder {ROOTAPP, ROOTPUBLIC, IPHIGENIEAPP, IPHIGENIEPUBLIC, GTRACES, GREPERES, OTHER, TBACKUP, RBACKUP, TRACESPUBLIC, REPERESPUBLIC, TRACE}

    /**
     * NONSYNCHRONISE is set whenever a request is posted to the cloud service, and SYNCHRONISE
     * after a local-only metadata write; the value is stored as etat_synchro in group.properties.
     */
    public enum EtatSynchro {NONSYNCHRONISE, SYNCHRONISE};

    /**
     * Also the fallback when group.properties has no codePicto entry.
     */
    public static final String CODE_PICTO_DEFAUT = "default";

    private String id;
    private MyFolder parent;
    private TypeFolder typeFolder;
    private String title;
    private String codePicto = CODE_PICTO_DEFAUT;
    private boolean categoriePerso = false;
    /**
     * Either "drive" for public types or "appDataFolder"; null is written out as "appDataFolder".
     */
    private String driveSpace;
    /**
     * Raised by one on each real title change and copied from the Drive file or the cloud copy in
     * update.
     */
    private long version;

    /**
     * Set by the directory constructor and by buildInLocal; the four-argument constructor leaves
     * it null, so getLocalFiles and getLocalFolders then return empty lists.
     */
    private java.io.File theFileFolder;

    /**
     * Kept as an empty string, not null, for folders not on Drive, because majMetadonnées writes
     * it with Properties.setProperty, which rejects null values.
     */
    private String theDriveFolderId;
    private File theDriveFile;
    private EtatSynchro etatSynchro; //Synchronisee ou NonSynchronisee
    /**
     * Flag that gates cloud requests; it is separate from isInCloud(), which tests only the Drive
     * id length.
     */
    private boolean inCloud;

    private List<MyFile> children;

    public void liste() {
    }

    /**
     * Reads group.properties from the directory; if the file is missing it rebuilds minimal
     * metadata from the directory name and writes a fresh file.
     */
    public MyFolder(java.io.File folder) {
        theFileFolder = folder;
        try {
            Properties props = new Properties();
            FileInputStream propsin = new FileInputStream(new java.io.File(
                    folder, "group.properties"));
            props.load(propsin);
            propsin.close();
            title = props.getProperty("title", "?");
            id = props.getProperty("id");
            theDriveFolderId = props.getProperty("did");
            // A Drive id shorter than 5 characters (for example the empty string) leaves the
            // folder local; 5 or more marks it in the cloud.
            inCloud = (theDriveFolderId == null || theDriveFolderId.length() < 5) ? false : true;
            codePicto = PaletteCouleur.getInstance().codePictoToFormatInterne(props.getProperty("codePicto", CODE_PICTO_DEFAUT));
            typeFolder = TypeFolder.valueOf(props.getProperty("typeFolder"));
            // When etat_synchro is absent, valueOf(null) throws, so the state falls back to
            // SYNCHRONISE and categoriePerso to true. Boolean.parseBoolean never throws, so this
            // catch is reached only from valueOf.
            try {
                etatSynchro = EtatSynchro.valueOf(props.getProperty("etat_synchro"));
                categoriePerso = Boolean.parseBoolean(props.getProperty("categoriePerso"));
            } catch (Exception e) {
                this.etatSynchro = EtatSynchro.SYNCHRONISE;
                this.categoriePerso = true;
            }
            //les répertoires GTrace sont toujours perso
            if (this.id.contains("GTrace") && categoriePerso == false) categoriePerso = true;
            driveSpace = props.getProperty("driveSpace");
            version = Long.parseLong(props.getProperty("version"));
        } catch (FileNotFoundException ignored) {
            // si on ne trouve pas le fichier construit un objet groupe avec les infos minimum
            // on est probablement dans un groupe utilisateur;//je le reconstruit
            logger.trace("reconstruction " + folder.getName() + " group.properties");
            title = "Réparation : titre à resaisir";
            id = folder.getName();
            theDriveFolderId = "";
            version = 0;
            // Only the GTrace_ and GRepere_ prefixes give the rebuilt folder a type; a folder
            // named GRepere_x becomes GREPERES with picto "default".
            if (folder.getName().startsWith("GTrace_")) {
                typeFolder = MyFolder.TypeFolder.GTRACES;
                codePicto = "default_trace";
            } else if (folder.getName().startsWith("GRepere_")) {
                typeFolder = MyFolder.TypeFolder.GREPERES;
                codePicto = "default";
            }
            driveSpace = "appDataFolder";
            categoriePerso = true;
            etatSynchro = EtatSynchro.SYNCHRONISE;
            // Local-only write, so the rebuilt file records SYNCHRONISE and nothing is sent to the
            // cloud.
            majMetadonnées(true, "reparation");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must run after typeFolder is known, since the parent is chosen from it.
        initParentFolder();
    }

    //création du Myfolder à partir des métadonnées stockées sur le cloud
    public MyFolder(com.google.api.services.drive.model.File f, String id) {
        // Delegates to the four-argument constructor, which leaves version at 0, then takes the
        // version from the Drive file.
        this(f.getId(), id, f.getName(), f.getProperties());
        version = f.getVersion();
    }

    /**
     * Builds a folder already on Drive from its property map; theFileFolder is not set here.
     */
    public MyFolder(String did, String id, String title, Map<String, String> prop) {
        theDriveFolderId = did;
        inCloud = true;
        etatSynchro = EtatSynchro.SYNCHRONISE;
        this.id = id;
        this.title = title;
        this.codePicto = PaletteCouleur.getInstance().codePictoToFormatInterne(prop.get("codePicto"));
        try {
            // A missing or unknown typeFolder property makes valueOf throw, and the type becomes
            // OTHER, which has no parent and no local path case.
            typeFolder = TypeFolder.valueOf(prop.get("typeFolder"));
        } catch (Exception e) {
            typeFolder = TypeFolder.OTHER;
        }
        // Runs after typeFolder is set, because the parent depends on it.
        initParentFolder();
        try {
            this.categoriePerso = Boolean.parseBoolean(prop.get("categoriePerso"));
        } catch (Exception e) {
            this.categoriePerso = true;
        }
        driveSpace = prop.get("driveSpace");
        // An empty string from Drive is kept as is; only a missing key gets the default.
        if (driveSpace == null) {
            driveSpace = "appDataFolder"; //pas de driveSpace dans les metadata
        }
    }

    //construction d'un nouveau répertoire avec id
    public MyFolder(boolean incloud, String id, String title, String codePicto, boolean catperso, TypeFolder tf) {
        // Assignment order matters: typeFolder must be set before initParentFolder, isPublic and
        // buildInLocal. Because initParentFolder has no TRACE case, the parent stays null, and
        // buildInLocal reads parent.id for TRACE. TRACE folders therefore need the seven-argument
        // constructor.
        this.id = id;
        this.title = title;
        inCloud = incloud;
        typeFolder = tf;
        initParentFolder();
        categoriePerso = catperso;
        this.codePicto = codePicto;
        // For example ROOTPUBLIC gives "drive" and GTRACES gives "appDataFolder".
        driveSpace = isPublic() ? "drive" : "appDataFolder";
        theDriveFolderId = "";
        buildInLocal();
        // The cloud request is posted only after the local directory and its group.properties have
        // been written.
        if (inCloud) createInCloud();
    }

    /**
     * Takes the parent explicitly and never calls initParentFolder, so the given parent is kept;
     * this is the form that works for TRACE folders.
     */
    public MyFolder(boolean incloud, String id, String title, String codePicto, boolean catperso, TypeFolder tf, MyFolder parent) {
        this.id = id;
        this.title = title;
        inCloud = incloud;
        typeFolder = tf;
        this.parent = parent;
        categoriePerso = catperso;
        this.codePicto = codePicto;
        driveSpace = isPublic() ? "drive" : "appDataFolder";
        theDriveFolderId = "";
        buildInLocal();
        if (inCloud) createInCloud();
    }

    @Override
    public String toString() {
        return (title + ", " + typeFolder + ", " + categoriePerso);
    }

    //répertoire appartenant à l'utilisateur ou non ?
    boolean isPublic() {
        return (
                typeFolder == TypeFolder.ROOTPUBLIC
                        || typeFolder == TypeFolder.IPHIGENIEPUBLIC
                        || typeFolder == TypeFolder.TBACKUP
                        || typeFolder == TypeFolder.RBACKUP
                        || typeFolder == TypeFolder.TRACESPUBLIC
                        || typeFolder == TypeFolder.REPERESPUBLIC
        );
    }

    boolean isRoot() {
        return typeFolder == TypeFolder.ROOTPUBLIC || typeFolder == TypeFolder.ROOTAPP;
    }

    java.io.File getTheFileFolder() {
        return theFileFolder;
    }

    public void createInCloud() {
        try {
            // The state is marked not synchronised before sending and stays so until another call
            // resets it, even when the send fails.
            etatSynchro = EtatSynchro.NONSYNCHRONISE;
            // The requests sent to the cloud service are REQUETE_FIND_OR_CREAT_FOLDER for build,
            // REQUETE_CREATE_FOLDER for create, REQUETE_UPDATE_FOLDER for a metadata update and
            // REQUETE_DELETE_FOLDER for delete. When the service is not bound, mServiceCloud is
            // null and the NullPointerException is only logged.
            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_CREATE_FOLDER, this));
        } catch (RemoteException e) {
            logger.debug(e.toString());
        } catch (NullPointerException e) {
            logger.trace("ERROR : Telvarel Cloud service not available");
        }
    }

    public void deleteCloudImage() {
        try {
            etatSynchro = EtatSynchro.NONSYNCHRONISE;
            // Unlike the other requests, this one carries only the Drive id string, not the folder
            // object.
            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_DELETE_FOLDER, theDriveFolderId));
        } catch (RemoteException e) {
            logger.debug(e.toString());
        } catch (NullPointerException e) {
            logger.trace("ERROR : Telvarel Cloud service not available");
        }
    }

    public void deleteCloudFiles() {
    }

    /**
     * With forcer, the contents and the directory are removed, plus the Drive copy when the folder
     * is in the cloud and localonly is false. Without forcer, the call acts only when the
     * directory holds exactly one entry.
     */
    public void delete(boolean localonly, boolean forcer) {
        logger.debug("delete local : " + localonly + " forcer : " + forcer + " path " + theFileFolder.getAbsolutePath());
        if (forcer) {
            deleteFichiersLocaux();
            theFileFolder.delete();
            if (inCloud && localonly == false) {
                deleteCloudImage();
            }
        } else if (theFileFolder.list().length == 1) { //je n'ai q le group properties
            java.io.File metaFile = new java.io.File(theFileFolder,
                    "group.properties");
            if (metaFile.exists()) {
                metaFile.delete();
                theFileFolder.delete();
            }
            // Depends only on the flags, not on whether group.properties was found and deleted
            // above.
            if (inCloud && localonly == false) //si inCloud je supprim sur le cloud
                deleteCloudImage();
        }
    }

    //suppression des fichiers et vieux répertoires TRACE
    public void deleteFichiersLocaux() {
        logger.debug("deleteFichiersLocaux " + id + " isdir " + theFileFolder.isDirectory());
        if (theFileFolder.isDirectory()) {
            // Handles one level of subdirectories: each subdirectory's direct entries are deleted,
            // then the subdirectory itself. File.delete does not remove a non-empty directory, so
            // anything nested deeper stays.
            for (java.io.File thefile : theFileFolder.listFiles()) { //1 seul niveau de vieux répertoires possible
                if (thefile.isDirectory()) {
                    for (java.io.File subfile : thefile.listFiles()) {
                        subfile.delete();
                    }
                }
                thefile.delete();
            }
        }
    }

    void rebuildInCloud() {
        buildInCloud("rebuildInCloud"); //Clone les data d'une version local et les envois en ligne
    }

    void buildInCloud(String caller) {
        logger.debug("buildInCloud " + caller);
        // The flag is set before the send, so it stays true even when the service is unavailable.
        inCloud = true;
        try {
            etatSynchro = EtatSynchro.NONSYNCHRONISE;
            // Uses the find-or-create request, unlike createInCloud's plain create.
            TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_FIND_OR_CREAT_FOLDER, this));
        } catch (RemoteException e) {
            logger.debug(e.toString());
        } catch (NullPointerException e) {
            logger.trace("ERROR : Telvarel Cloud service not available");
        }
    }

    void buildInLocal() {
        // Types without a case (ROOTPUBLIC, the backup and public types, OTHER) keep an empty
        // relative path. For example GTRACES with id "GTrace_1" gives
        // Telvarel_data/Groupes_traces/GTrace_1 under the root directory.
        String topath = "";
        switch (typeFolder) {
            case ROOTAPP:
                topath = id;
                break;
            case IPHIGENIEAPP:
                topath = "Telvarel_data/" + id;
                break;
            case GREPERES:
                topath = "Telvarel_data/Groupes_reperes/" + id;
                break;
            case GTRACES:
                topath = "Telvarel_data/Groupes_traces/" + id;
                break;
            case IPHIGENIEPUBLIC:  //chemin local identique à IPHIGENIEAPP
                topath = "Telvarel_data/" + id;
                break;
            case TRACE:
                topath = "Telvarel_data/Groupes_traces/" + parent.id + "/" + id;
                break;
        }
        theFileFolder = new java.io.File(TileCache.getTelvarelRootDir(), topath);
        if (!theFileFolder.exists()) {
            // mkdirs also creates missing intermediate directories such as
            // Telvarel_data/Groupes_traces; on failure no metadata file is written.
            if (!theFileFolder.mkdirs()) {        //je créé les répertoires
                logger.trace("Probleme à la creation du repertoire " + topath);
            } else {
                majMetadonnées(true, "buildinlocal");
            }
        } else {
            // An existing directory has its group.properties rewritten from the current fields.
            majMetadonnées(true, "buildinlocal");
        }
    }

    void saveLocal() {
        majMetadonnées(true, "saveLocal");
    }

    //update local "metadata file"
    void majMetadonnées(boolean localonly, String callfrom) {
        logger.debug("majMetadonnées " + callfrom);
        Properties prop = new Properties();
        prop.setProperty("title", title);
        prop.setProperty("id", id);
        prop.setProperty("did", theDriveFolderId);
        // Stored in external format; the directory constructor converts it back with
        // codePictoToFormatInterne.
        prop.setProperty("codePicto", PaletteCouleur.getInstance().codePictoToFormatExterne(codePicto));
        prop.setProperty("version", "" + version);
        prop.setProperty("typeFolder", typeFolder.toString());
        prop.setProperty("categoriePerso", categoriePerso ? "true" : "false");
        prop.setProperty("driveSpace", (driveSpace != null ? driveSpace : "appDataFolder"));
        if (!localonly && inCloud) {
            try {
                etatSynchro = EtatSynchro.NONSYNCHRONISE;
                TelvarelApplication.mServiceCloud.send(Message.obtain(null, Cloud.REQUETE_UPDATE_FOLDER, this));
            } catch (RemoteException e) {
                logger.debug(e.toString());
            } catch (NullPointerException e) {
                logger.trace("ERROR : Telvarel Cloud service not available");
            }
        } else {
            etatSynchro = EtatSynchro.SYNCHRONISE;
        }
        // Written after the sync decision, so the file records the state that decision chose.
        prop.setProperty("etat_synchro", etatSynchro.toString());


        java.io.File metaFile = new java.io.File(theFileFolder,
                "group.properties");
        try {
            // The request, if any, is posted before this write; a failed write is only logged and
            // does not undo the state change.
            FileOutputStream metaout = new FileOutputStream(metaFile);
            prop.store(metaout, "métadonnées du groupe");
            metaout.close();
        } catch (IOException e) {
            logger.trace("echec creation des metadonnees locales : " + e.toString() + " theFileFolder " + theFileFolder.getAbsolutePath());
        }
    }

    void sync(boolean localonly) {
        majMetadonnées(localonly, "sync");
    }

    void sync() {
        // Same as sync(false): the update reaches the cloud when the folder is in it.
        majMetadonnées(false, "sync");
    }

    void update(MyFolder versioncloud) {
        // Only the title, version and picto are taken from the cloud copy; type, category and
        // driveSpace stay local, and the result is saved locally only.
        title = versioncloud.title;
        version = versioncloud.version;
        codePicto = versioncloud.getCodePicto();
        majMetadonnées(true, "update");
    }

    void migrateToCloud(boolean withcontent) {
        // The folder itself is sent first. With content, GREPERES migrates each listed file, and
        // GTRACES recurses into each subfolder read from disk, whose own stored type decides its
        // content. Other types send only themselves.
        buildInCloud("migrateToCloud"); //pour mettre à jour le cloud

        if (withcontent) {
            if (typeFolder == TypeFolder.GREPERES) {
                List<MyFile> fileToUpdate = getLocalFiles();
                for (MyFile f : fileToUpdate) {
                    f.migrateToCloud();
                }
            } else if (typeFolder == TypeFolder.GTRACES) {
                List<MyFolder> folderToUpdate = getLocalFolders();
                for (MyFolder fol : folderToUpdate) {
                    fol.migrateToCloud(true);
                }
            }
        }
    }

    private void initParentFolder() {
        // Parents are static folders of DatabaseManagerCloud, so those must be set before any
        // folder is built. ROOTAPP, OTHER and TRACE leave parent unchanged, and ROOTPUBLIC shares
        // IPHIGENIEPUBLIC's parent.
        switch (typeFolder) {
            case ROOTAPP:
                break;
            case IPHIGENIEAPP:
                parent = DatabaseManagerCloud.iphiAppFolder;
                break;
            case GREPERES:
                parent = DatabaseManagerCloud.groupes_reperes;
                break;
            case GTRACES:
                parent = DatabaseManagerCloud.groupes_traces;
                break;
            case IPHIGENIEPUBLIC:
                parent = DatabaseManagerCloud.iphiPublicFolder;
                break;
            case ROOTPUBLIC:
                parent = DatabaseManagerCloud.iphiPublicFolder;
                break;
            case TRACESPUBLIC:
                parent = DatabaseManagerCloud.public_traces;
                break;
            case REPERESPUBLIC:
                parent = DatabaseManagerCloud.public_reperes;
                break;
            case TBACKUP:
                parent = DatabaseManagerCloud.backup_traces;
                break;
            case RBACKUP:
                parent = DatabaseManagerCloud.backup_reperes;
                break;
            case OTHER:
                break;
        }
    }

    private String getSuffixeDefaut() {
        // getLocalFiles keeps names containing "." plus this suffix. An empty suffix leaves just
        // ".", which matches any name with a dot; for GREPERES, "a.modelerepere" is kept and
        // "a.meta" is not.
        switch (typeFolder) {
            case TBACKUP:
                return "";
            case RBACKUP:
                return "";
            case TRACESPUBLIC:
                return "";
            case REPERESPUBLIC:
                return "";
            case GREPERES:
                return "modelerepere";
            case GTRACES:
                return "meta";
        }
        return "";
    }

    private MyFile.Data getDataModel() {
        // A new model per call, so each MyFile gets its own; types other than GREPERES and GTRACES
        // get null.
        switch (typeFolder) {
            case GREPERES:
                return new CD_Repere_file.ModeleRepere();
            case GTRACES:
                return new CD_Trace_file.ModeleMetaTrace();
        }
        return null;
    }

    List<MyFolder> getLocalFolders() {
        logger.debug("getLocalFolders");
        List<MyFolder> result = new ArrayList<MyFolder>();
        if (theFileFolder != null) {
            // Only subdirectories are taken; each is read through the directory constructor, that
            // is, from its own group.properties.
            java.io.File[] listOfFiles = theFileFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(java.io.File dir, String name) {
                    return (new java.io.File(dir, name)).isDirectory();
                }
            });
            for (java.io.File file : listOfFiles) {
                try {
                    result.add(new MyFolder(file));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    logger.trace("erreur Myfolder(file) " + file.getAbsolutePath());
                }
            }
        }
        return result;
    }

    String listContent() {
        // Produces "path : a, b, " with a trailing separator; every entry is listed, files and
        // directories alike.
        StringBuffer res = new StringBuffer();
        res.append(theFileFolder.getAbsolutePath() + " : ");
        java.io.File[] listOfFiles = theFileFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(java.io.File dir, String name) {
                return true;
            }
        });
        for (java.io.File file : listOfFiles) {
            res.append(file.getAbsolutePath() + ", ");
        }
        return res.toString();
    }

    List<MyFile> getLocalFiles() {
        logger.debug("getLocalFiles");
        List<MyFile> result = new ArrayList<MyFile>();
        if (theFileFolder != null) {
            logger.debug("getLocalFiles " + theFileFolder.getAbsolutePath());
            //lecture des fichiers locaux
            java.io.File[] listOfFiles = theFileFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(java.io.File dir, String name) {
                    // Any name containing ".properties" is excluded, which keeps group.properties
                    // out of the content.
                    if (name.contains(".properties")) return false;
                    return (new java.io.File(dir, name)).isFile();
                }
            });
            for (java.io.File file : listOfFiles) {
                if (file.getName().contains("." + getSuffixeDefaut())) {
                    result.add(new MyFile(file, this, getDataModel(), true));
                }
            }
        }
        return result;
    }

    java.io.File copyFile(java.io.File src, java.io.File repdesti) {
        // The copy keeps the source name, overwrites any same-named file in repdesti and leaves
        // the source in place.
        java.io.File destination = new java.io.File(repdesti, src.getName());
        byte[] buf = new byte[10000];
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(src));
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destination));
            // Copies 10000 bytes at a time until read returns -1. On an IOException null is
            // returned.
            int l = in.read(buf, 0, buf.length);
            while (l > 0) {
                out.write(buf, 0, l);
                l = in.read(buf, 0, buf.length);
            }
            in.close();
            out.close();
        } catch (IOException ignored) {
            //le fichier n'est pas trouvé ou pas copié on renvoie null
            return null;
        }
        return destination;
    }

    //déplace un fichier et gère les états de synchros...
    void move(final MyFile tf, MyFolder desti) {
        // The copy comes first; if it fails the method returns with the file untouched. Otherwise
        // the MyFile is repointed to its new file and parent before the old file is deleted, then
        // cloud state is adjusted for both ends; when both folders are in the cloud, the file is
        // migrated and its old cloud version deleted.
        java.io.File initFile = tf.getTheFile();
        java.io.File desti2 = copyFile(tf.getTheFile(), desti.getTheFileFolder());
        if (desti2 == null) return;
        tf.setTheFile(desti2);
        tf.setTheParent(desti);
        tf.delete(initFile);
        if (desti.inCloud) {
            tf.migrateToCloud();
        } else tf.setDriveId(""); //pas de drive id si move sur local
        if (this.inCloud) {
            tf.deleteCloudVersion();
        }
    }

    //déplace un répertoire sur un répertoire
    void move(final MyFolder tf, MyFolder desti) {
        // The directory is renamed to desti's path plus tf's id, and the parent changes in memory
        // only; no metadata is rewritten and no cloud request is sent here.
        java.io.File newLocalFolderDesti = new java.io.File(desti.theFileFolder, tf.getId());
        tf.theFileFolder.renameTo(newLocalFolderDesti);
        tf.theFileFolder = newLocalFolderDesti;
        tf.setParent(desti);
    }

    boolean isInCloud() {
        // Judged from the Drive id alone: 10 or more characters; the inCloud field is not
        // consulted.
        return (theDriveFolderId != null && theDriveFolderId.length() >= 10);
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        // The version rises only on a real change; for example "A" to "B" moves version 3 to 4,
        // while "A" to "A" leaves it. Nothing is saved until majMetadonnées runs.
        if (!this.title.equals(title)) {
            version++;
            this.title = title;
        }
    }

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    String getCodePicto() {
        return codePicto;
    }

    void setCodePicto(String codePicto) {
        // Unlike setTitle, this does not raise the version.
        this.codePicto = codePicto;
    }

    boolean getCategoriePerso() {
        return categoriePerso;
    }

    TypeFolder getTypeFolder() {
        return typeFolder;
    }

    MyFolder getParent() {
        return parent;
    }

    void setParent(MyFolder par) {
        parent = par;
    }

    String getDriveSpace() {
        return driveSpace;
    }

    String getDriveFolderId() {
        return theDriveFolderId;
    }

    //j'ai mis à jour l'ID dans le DriveFolder, je synchronise en local
    void setDriveFolderId(String driveFolderId) {
        // Needs more than 5 characters to count as in the cloud, so an empty id makes the folder
        // local. The local-only sync then records SYNCHRONISE.
        theDriveFolderId = driveFolderId;
        inCloud = (theDriveFolderId.length() > 5) ? true : false;
        sync(true); //sync local
    }

    File getDriveFile() {
        return theDriveFile;
    }

    void setDriveFile(File f) {
        theDriveFile = f;
    }

    void setEtatSynchro(EtatSynchro es) {
        etatSynchro = es;
    }

    EtatSynchro getEtatSynchro() {
        return etatSynchro;
    }

    void setVersion(long v) {
        version = v;
    }

    long getVersion() {
        return version;
    }

    private enum EventFolder {NULL, FIND_CREATE, EXIST, NOT_EXIST, END_CREATE, ERROR, SYNC_LOCAL, SYNC_CLOUD};

    private Iterator<MyFile> iter;
}
