/*
 * Lets the user pick external folders through the storage access framework, keeps each one as a
 * tree URI in a string setting, and copies files into them. A request code both labels the picker
 * intent and selects the setting through reglage. createExternalDirectory and
 * onResultCreateExternalDirectory must therefore get the same code, the second one from the
 * activity's onActivityResult. The getters return a stored folder only while it is still a
 * writable directory, and null otherwise. Some of them prompt the user, but the choice arrives
 * later, so that same call still returns null.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.support.SystemInfoProvider;
import com.telvarel.util.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Repertoires externes de l'application, choisis par l'usager par le storage access framework
 * (arbre de documents) et retenus dans les reglages : sauvegardes (requete 2000), import / export (2001),
 * anciens repertoires Telvarel et Telvarel_data a effacer apres migration (2002, 2003), photos (2004).
 */
public class ExternalFileManager {

    private static final Logger logger = Logger.getLogger(ExternalFileManager.class);

    static final int REQUETE_BACKUP = 2000;
    static final int REQUETE_IMPORT_EXPORT = 2001;
    static final int REQUETE_TELVAREL = 2002;
    static final int REQUETE_TELVAREL_DATA = 2003;
    static final int REQUETE_PHOTOS = 2004;

    /**
     * Any code other than the first four, 2004 included, falls to the photos setting.
     */
    private static StringSetting reglage(int requestCode) {
        switch (requestCode) {
            case REQUETE_BACKUP: return StringSetting.BACKUP_DIR_URI;
            case REQUETE_IMPORT_EXPORT: return StringSetting.IMPORT_EXPORT_DIR_URI;
            case REQUETE_TELVAREL: return StringSetting.TELVAREL_DIR_URI;
            case REQUETE_TELVAREL_DATA: return StringSetting.TELVAREL_DATA_DIR_URI;
            default: return StringSetting.PICTURE_DIR_URI;
        }
    }

    /**
     * Explique la demande puis ouvre le choix d'un repertoire ; le resultat revient a
     * onActivityResult de l'activite avec requestCode.
     */
    static void createExternalDirectory(final Activity activity, final int requestCode, String titre, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(titre)
                .setMessage(message)
                .setNegativeButton(activity.getString(R.string.annuler), null)
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                    // Read, write and persistable grants are requested, so the returned tree URI
                    // can be kept across restarts by takePersistableUriPermission.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    // les anciens repertoires sont proposes d'emblee
                    File ancien = requestCode == REQUETE_TELVAREL ? TileCache.getTelvarelOldDir()
                            : requestCode == REQUETE_TELVAREL_DATA ? TileCache.getTelvarelOldDataDir() : null;
                    if (ancien != null) {
                        // Opens the picker at the old folder on primary shared storage, whose
                        // document id is primary: followed by the folder's name.
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(
                                "com.android.externalstorage.documents", "primary:" + ancien.getName()));
                    }
                    activity.startActivityForResult(intent, requestCode);
                })
                .show();
    }

    /**
     * Retient le repertoire choisi, avec un droit d'acces permanent. Apres migration, l'effacement de
     * l'ancien repertoire demarre s'il s'agit bien de lui.
     */
    static void onResultCreateExternalDirectory(Activity activity, int requestCode, Intent resultData) {
        // No data or no URI means the picker was closed without a choice, and nothing is stored.
        Uri uri = resultData == null ? null : resultData.getData();
        if (uri == null) return;
        // Without a persisted grant, the stored URI would not open again after the app restarts.
        activity.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Stored before the deletion branch, so a refused old-folder choice is still kept in the
        // setting.
        SettingsRepository.set(reglage(requestCode), uri.toString());
        logger.debug("repertoire externe " + requestCode + " : " + uri);
        switch (requestCode) {
            case REQUETE_TELVAREL:
                lancerEffacement(activity, uri, TileCache.getTelvarelOldDir(), MigrationActivity.deleteExternalCacheThread,
                        R.string.suppression_cache_impossible_sans_permission);
                break;
            case REQUETE_TELVAREL_DATA:
                lancerEffacement(activity, uri, TileCache.getTelvarelOldDataDir(), MigrationActivity.deleteExternalDataThread,
                        R.string.suppression_data_impossible_sans_permission);
                break;
            default:
                // la liste de fichiers lit son repertoire a sa creation
                if (activity instanceof Cont_liste_fichiers) activity.recreate();
        }
    }

    private static void lancerEffacement(Activity activity, Uri uri, File ancien, Thread effaceur, int messageRefus) {
        // The choice counts as the old folder only when the URI string ends with that folder's
        // name. Otherwise the refusal message is shown and nothing is deleted.
        if (uri.toString().endsWith(ancien.getName())) {
            FileTools.deleteInprogess = true;
            // A thread that is still running is not started again, because start on a live thread
            // throws.
            if (effaceur != null && !effaceur.isAlive()) effaceur.start();
        } else {
            Toast.makeText(activity, messageRefus, Toast.LENGTH_LONG).show();
        }
    }

    /** Repertoire retenu s'il est encore accessible en ecriture, null sinon */
    private static DocumentFile repertoire(StringSetting reglage) {
        String uri = SettingsRepository.get(reglage);
        // An empty setting means no folder was ever chosen.
        if (uri.isEmpty()) return null;
        DocumentFile dir = DocumentFile.fromTreeUri(TelvarelApplication.getAppContext(), Uri.parse(uri));
        // A revoked grant, a removed folder or a read-only folder gives null here.
        return (dir != null && dir.isDirectory() && dir.canWrite()) ? dir : null;
    }

    /** Sans repertoire retenu, l'usager est invite a en choisir un (versions d'Android qui l'exigent) */
    private static DocumentFile repertoire(Activity activity, int requestCode, String message) {
        DocumentFile dir = repertoire(reglage(requestCode));
        // The user is prompted only from that release value on; below it, null goes back with no
        // dialog. Either way the caller gets null now and must try again once the choice is
        // stored.
        if (dir == null && SystemInfoProvider.getInstance().getAndroidReleaseAsInt() >= 1000) {
            createExternalDirectory(activity, requestCode, activity.getString(R.string.repertoire), message);
        }
        return dir;
    }

    static DocumentFile getExternalBackupDirectory(Activity activity) {
        return repertoire(activity, REQUETE_BACKUP, "Choisissez le répertoire des sauvegardes de repères et de traces");
    }

    static DocumentFile getExternalImportDirectory(Activity activity) {
        return repertoire(activity, REQUETE_IMPORT_EXPORT, "Choisissez le répertoire des fichiers GPX à importer et exportés");
    }

    static DocumentFile getExternalPhotosDirectory(Activity activity) {
        return repertoire(activity, REQUETE_PHOTOS, "Choisissez le répertoire des photos des repères");
    }

    /**
     * Never prompts: returns the stored old folder, or null.
     */
    static DocumentFile getiphigenieExternalDir(Activity activity) {
        return repertoire(StringSetting.TELVAREL_DIR_URI);
    }

    static DocumentFile getiphigenieDataExternalDir(Activity activity) {
        return repertoire(StringSetting.TELVAREL_DATA_DIR_URI);
    }

    /**
     * Keeps the file's own name; returns null when no writable backup folder is stored.
     */
    static DocumentFile saveInExternalBackupDir(File fichier) {
        return copier(fichier, fichier.getName(), repertoire(StringSetting.BACKUP_DIR_URI));
    }

    /**
     * Saves the copy under the given name, which may differ from the local file's name.
     */
    static DocumentFile saveInExternalImportExportDir(File fichier, String nom) {
        return copier(fichier, nom, repertoire(StringSetting.IMPORT_EXPORT_DIR_URI));
    }

    /** Copie le fichier sous ce nom dans le repertoire, en remplacant celui du meme nom */
    private static DocumentFile copier(File fichier, String nom, DocumentFile dir) {
        // Returns null without copying when the folder, the file object or the file on disk is
        // missing.
        if (dir == null || fichier == null || !fichier.exists()) return null;
        DocumentFile ancien = dir.findFile(nom);
        // The same-named document is removed first, so the new one takes its place under that
        // name.
        if (ancien != null) ancien.delete();
        DocumentFile copie = dir.createFile("application/octet-stream", nom);
        if (copie == null) return null;
        // try-with-resources closes both streams on every path.
        try (InputStream in = new FileInputStream(fichier);
             OutputStream out = TelvarelApplication.getAppContext().getContentResolver().openOutputStream(copie.getUri())) {
            // Copies in 8192-byte chunks until read signals the end: a 20000-byte file takes
            // writes of 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return copie;
        } catch (Exception e) {
            logger.error("copie vers " + copie.getUri(), e);
            // Any failure is logged and gives null, the same result as a missing folder.
            return null;
        }
    }
}
