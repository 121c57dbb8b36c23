/*
 * Keeps an on-disk cache of map tiles on a primary storage root and an optional secondary volume,
 * and locates the application's root, photo and data directories. The single instance, built
 * through getInstance, resolves those roots when constructed, moves older public directories and
 * key files into app-specific storage when needed, and picks the secondary cache directory. Reads
 * try the primary cache, then the secondary one, and record where the tile was found in
 * lastFileSearch. The write path calls tileByteCount to fill that field, then chooses where to
 * store new bytes from it and from free space compared with the configured threshold. The static
 * directory getters read telvarelRootDir, which is only set once the instance exists.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.telvarel.fileio.FileOperation;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.support.SystemInfoProvider;
import com.telvarel.util.FileTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TileCache {

    private static final Logger logger = Logger.getLogger(TileCache.class);
    // public repertoire racine
    static final String TELVAREL_DIR = "Telvarel";
    // répertoire sous la racine de l'application où sont stockées les cartes
    static final String CACHE_DIR = TELVAREL_DIR + "/Cartes";
    // répertoire sous la racine de l'application où sont stockées les photos
    static final String PHOTOS_DIR = TELVAREL_DIR + "/Photos";
    /**
     * Unit of the free-space threshold, since the stored setting is multiplied by it, and also the
     * minimum free space a secondary volume needs before a new tile is written there.
     */
    private static final int RESERVE_DISQUE = 1 * 1024 * 1024; // 1 Mo
    private static final int NB_NIVEAU_AGGREGE = 5;
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Sole instance, created lazily by getInstance and reused afterwards.
     */
    private static TileCache cache;

    private static File photosDir = null;

    // répertoire racine de l'application
    private static File telvarelRootDir;

    /**
     * Primary and secondary tile directories; each stays null when its volume is unavailable, and
     * the read paths test them before using the matching cachePath.
     */
    File cacheDir = null;
    File cacheDir1 = null;
    /**
     * Free space in bytes the primary volume must have before a new tile is written to it; set
     * only through majSeuilSDCard.
     */
    private long seuilSDPleine;
    /**
     * Raised when old public directories still exist after construction; cleared by
     * acquitterDemandeMigration.
     */
    private boolean migrationActivityRequested = false;
    /**
     * Result of testWritePermission on the old public root when the app-specific root is used;
     * otherwise stays true.
     */
    private boolean effacementPossible;

    boolean hasSdcard = false;

    /**
     * Bitmask filled by each lookup: 1 when the primary copy was used, 2 the secondary one, 3 both
     * found, or, in the readers, the secondary copy deleted after a primary hit; 0 when nothing
     * was found. getBitmapFromStreamAndWriteToStorage depends on tileByteCount having just set it.
     */
    int lastFileSearch;
    MediaStore.Downloads down;

    /**
     * telvarelRootDir must be assigned before the static getters that build paths from it are
     * called, which is why it is set first in each branch.
     */
    private TileCache() {
        effacementPossible = true;
        String etat = Environment.getExternalStorageState();
        logger.debug("TileCache " + etat);
        int version = SystemInfoProvider.getInstance().getAndroidReleaseAsInt();
        logger.debug("Build.VERSION.RELEASE : " + version);
        // Primary-cache fields are set only when external storage is mounted; otherwise cacheDir
        // and cachePath stay null and only a secondary volume can hold tiles.
        if (Environment.MEDIA_MOUNTED.equals(etat)) {
            hasSdcard = true;
            logger.debug("sdcard read-write");
            // The threshold is compared with getAndroidReleaseAsInt as given; at or above it, the
            // root becomes the first app-specific external files directory instead of the public
            // storage root.
            if (version >= 1000) {
                migrationActivityRequested = false;
                effacementPossible = true;
                telvarelRootDir = ContextCompat.getExternalFilesDirs(TelvarelApplication.getAppContext(), null)[0];
                logger.debug("TileCache constructeur ipgnRootDir : " + telvarelRootDir.toString());

                effacementPossible = testWritePermission();
                // recopie des fichiers de clés de l'ancienne racine vers la nouvelle
                copieClefs();

                // on teste si la manip doit se faire sur Telvarel
                logger.debug("effacement possible : " + effacementPossible);
                File telvarel = getTelvarelDir(); // nouveau repertoire
                File vieuxTelvarel = getTelvarelOldDir(); // ancien repertoire

                // An old directory is renamed only when the new one is absent, so a rename never
                // replaces data already in the new location.
                if (!telvarel.exists() && vieuxTelvarel.exists()) {
                    if (vieuxTelvarel.renameTo(telvarel))
                        logger.debug("déplacement du lien du réperoitre Telvarel Ok");
                    else
                        logger.debug("Problème déplacement du lien du réperoitre Telvarel");
                }

                // on teste si la manip doit se faire sur Telvarel_data
                File telvarel_data = getTelvarelDataDir(); // nouveau repertoire
                File vieuxTelvarel_data = getTelvarelOldDataDir(); // ancien repertoire
                if (!telvarel_data.exists() && vieuxTelvarel_data.exists()) {
                    if (vieuxTelvarel_data.renameTo(telvarel_data))
                        logger.debug("déplacement du lien du réperoitre Telvarel Data Ok");
                    else
                        logger.debug("Problème déplacement du lien du réperoitre Telvarel Data");
                }

                // An old directory that remains, because the rename failed or both old and new
                // already existed, means the caller must still run a migration.
                if (vieuxTelvarel.exists() || vieuxTelvarel_data.exists())
                    // il reste des anciens répertoires : une migration est à faire
                    migrationActivityRequested = true;
            } else {
                // Here the root is the public storage root, the same place getTelvarelOldRootDir
                // returns, so old and new paths coincide and nothing is moved.
                telvarelRootDir = Environment.getExternalStoragePublicDirectory("");
            }
            logger.debug("migrationActivityRequested " + migrationActivityRequested);

            logger.debug("Telvarel Root Dir " + getTelvarelRootDir().getAbsolutePath());
            logger.debug("Telvarel Root Old Dir " + getTelvarelOldRootDir().getAbsolutePath());
            logger.debug("Telvarel Dir " + getTelvarelDir().getAbsolutePath());
            logger.debug("Telvarel Data Dir " + getTelvarelDataDir().getAbsolutePath());

            File extSdcard = Environment.getExternalStorageDirectory();
            // vol is the volume root later handed to StatFs to measure primary free space.
            vol = extSdcard.getPath();
            logger.debug("ExternalStorageDirectory " + ((extSdcard == null) ? "null" : extSdcard.getAbsolutePath())
                    + ", vol " + vol);

            cacheDir = getTelvarelCacheDir();
            logger.debug("cacheDir " + cacheDir.getAbsolutePath());

            // A failed mkdirs is only logged; cachePath is still set, so later writes retry the
            // directory creation themselves.
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs())
                    logger.debug("Problème à la creation du repertoire Cartes");
            }
            cachePath = cacheDir.getAbsolutePath();

            logger.debug("Telvarel Cache Dir " + cachePath);

        }

        ArrayList<String> sdList = new ArrayList<String>();
        logger.trace("Mouted storage volumes");
        if (version >= 440) {
            // volumes secondaires : le premier répertoire est celui du stockage principal
            logger.trace("pour les version Android >= 4.4");
            File[] files = ContextCompat.getExternalFilesDirs(TelvarelApplication.getAppContext(), null);
            // A null entry, as ContextCompat returns for a volume that is not available, is
            // skipped.
            for (int i = 1; i < files.length; i++) {
                File file = files[i];
                if (file != null)
                    sdList.add(file.getPath());
            }
        } else {
            logger.trace("pour les version Android < 4.4");
            for (StorageHelper.StorageVolume volume : StorageHelper.getStorages(false)) {
                if (volume.getType() == StorageHelper.StorageVolume.Type.EXTERNAL)
                    sdList.add(volume.file.getAbsolutePath());
            }
        }
        cachePath1 = null;
        vol1 = null;
        logger.trace("Sdcard name candidates :" + sdList);
        // The first candidate whose Cartes directory already exists or can be created becomes the
        // secondary cache; an exception on one volume just moves on to the next candidate.
        for (String vol : sdList) {
            try {
                cacheDir1 = new File(vol, CACHE_DIR);
                if (!cacheDir1.exists()) {
                    if (!cacheDir1.mkdirs())
                        logger.trace("Probleme à la creation du repertoire Cartes : " + vol);
                    else {
                        cachePath1 = cacheDir1.getAbsolutePath();
                        vol1 = vol;
                        break;
                    }
                } else {
                    cachePath1 = cacheDir1.getAbsolutePath();
                    vol1 = vol;
                    logger.trace("Cache exist : " + cachePath1);
                    break;
                }
            } catch (Exception e) {
                logger.trace("erreur sur volume " + vol + " " + e);
            }
        }

        logger.trace("Caches : " + cachePath + "  ,   " + cachePath1);
        // A secondary path equal to the primary one is dropped, so the same files are never
        // treated as two separate caches.
        if (cachePath != null && cachePath.equals(cachePath1)) {
            cachePath1 = null;
            cacheDir1 = null;
        }
        // Runs last because majSeuilSDCard reads cachePath1 to decide whether the setting applies.
        majSeuilSDCard(SettingsRepository.get(IntSetting.SDRAM_THRESHOLD));
    }

    public boolean isMigrationActivityRequested() {
        return migrationActivityRequested;
    }

    /**
     * Marks a finished migration with an empty file in the root; a creation failure is ignored, so
     * isMarkMigrationTerminee then keeps answering false.
     */
    public static void markMigrationTerminée() {
        File markFichier = new File(telvarelRootDir, "migration_terminee");
        try {
            markFichier.createNewFile();
        } catch (Exception e) {
        }
    }

    public static boolean isMarkMigrationTerminee() {
        File markFichier = new File(telvarelRootDir, "migration_terminee");
        return markFichier.exists();
    }

    public void acquitterDemandeMigration() {
        migrationActivityRequested = false;
    }

    public boolean isEffacementPossible() {
        return effacementPossible;
    }

    String vol;
    String vol1 = null;
    String cachePath;
    String cachePath1;

    public String getCachePath() {
        return cachePath;
    }

    public String getCachePath1() {
        return cachePath1;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public static File getPhotosDir() {
        // Created once and cached; telvarelRootDir must be set by getInstance first, and mkdir
        // does not create missing parents.
        if (photosDir == null) {
            photosDir = new File(telvarelRootDir, PHOTOS_DIR);
            if (!photosDir.exists())
                photosDir.mkdir();
        }
        return photosDir;
    }

    /**
     * Public storage root, the old location of the key files and the place where
     * testWritePermission writes its probe file.
     */
    public static File getTelvarelOldRootDir() {
        return Environment.getExternalStoragePublicDirectory("");
    }

    public static File getTelvarelRootDir() {
        return telvarelRootDir;
    }

    /**
     * New-location paths built under telvarelRootDir; the matching ...Old... getters return the
     * same names under the public storage root, and the constructor renames between the two.
     */
    public static File getTelvarelDir() {
        return new File(telvarelRootDir, TileCache.TELVAREL_DIR);
    }

    public static File getTelvarelCacheDir() {
        return new File(telvarelRootDir, CACHE_DIR);
    }

    public static File getTelvarelOldDir() {
        return Environment.getExternalStoragePublicDirectory(TileCache.TELVAREL_DIR);
    }

    public static File getTelvarelDataDir() {
        return new File(telvarelRootDir, "Telvarel_data");
    }

    public static File getTelvarelOldDataDir() {
        return Environment.getExternalStoragePublicDirectory("Telvarel_data");
    }

    /**
     * Alternates between runs: when the probe file is absent it is created, and when present it is
     * deleted. Returns false when the delete fails or when writing raises a SecurityException or
     * IOException.
     */
    private static boolean testWritePermission() {
        boolean effacement = true;
        File ipgnOld = getTelvarelOldRootDir();
        File test = new File(ipgnOld, "test_write");
        try {
            if (test.exists()) {
                if (test.delete()) {
                    logger.debug("suppression fichier test ok");
                } else {
                    logger.debug("pb suppression fichier test");
                    effacement = false;
                }
            } else {
                FileOutputStream sortie = new FileOutputStream(test);
                // OutputStream.write(int) stores only the low-order byte, so the probe file is one
                // byte long.
                sortie.write(123456);
                sortie.flush();
                sortie.close();
            }
        } catch (SecurityException se) {
            logger.debug("erreur droit écriture " + se);
            effacement = false;
        } catch (IOException ioe) {
            logger.debug("erreur io " + ioe);
            ioe.printStackTrace();
            effacement = false;
        }
        return effacement;
    }

    private static boolean copieAndDeleteClefs() {
        File ipgnOld = getTelvarelOldRootDir();
        String[] listItem = ipgnOld.list();
        boolean flagCopie = true;

        for (String f : listItem) {
            if (f.startsWith(".@&$#") || f.equals("group.properties")) {
                File old = new File(ipgnOld, f);
                File target = new File(telvarelRootDir, f);
                try {
                    FileTools.copyFichier(old, target);
                    flagCopie = old.delete();
                    logger.debug("deleted : " + flagCopie);
                } catch (Exception e) {
                    logger.debug("Problème copie fichier de clé");
                }
            }
        }
        return flagCopie;
    }

    /**
     * Copies key files, selected by their name prefix or the group.properties name, from the old
     * public root into telvarelRootDir, leaving the originals in place. It always returns true; a
     * failed copy is logged and the loop continues.
     */
    private static boolean copieClefs() {
        File ipgnOld = getTelvarelOldRootDir();
        String[] listItem = ipgnOld.list();
        // An unreadable or missing old root gives a null listing, and nothing is copied.
        if (listItem == null)
            return true;
        for (String f : listItem) {
            if (f.startsWith(".@&$#") || f.equals("group.properties")) {
                File old = new File(ipgnOld, f);
                File target = new File(telvarelRootDir, f);
                // An existing target is kept, so repeated start-ups never overwrite copies already
                // in the new root.
                if (!target.exists()) {
                    try {
                        FileTools.copyFichier(old, target);
                    } catch (Exception e) {
                        logger.debug("Problème copie fichier de clé");
                    }
                }
            }
        }
        return true;
    }

    // renvoie true si le déplacement de l'ancien répertoire a échoué
    private boolean createNewTelvarelDir(File newTelvarel, File oldTelvarel) {
        boolean echec = false;
        File ipgnOld = getTelvarelOldRootDir();
        String[] listItem = ipgnOld.list();

        for (String f : listItem) {
            if (f.startsWith(".@&$#")) {
                File old = new File(ipgnOld, f);
                File target = new File(telvarelRootDir, f);
                try {
                    FileTools.copyFichier(old, target);
                    old.delete();
                } catch (Exception e) {
                    logger.debug("Problème copie fichier de clé");
                }
            }
        }
        if (oldTelvarel.exists()) {
            if (oldTelvarel.renameTo(newTelvarel))
                logger.debug("déplacement du réperoitre Telvarel Ok");
            else
                echec = true;
        } else if (!newTelvarel.mkdir()) {
            logger.debug("Problème à la création du répertoire " + newTelvarel.getAbsolutePath());
        }
        return echec;
    }

    /**
     * Lazy singleton: the first call runs the constructor, which resolves every directory, and
     * later calls return the same object.
     */
    public static TileCache getInstance() {
        if (cache == null)
            cache = new TileCache();
        return cache;
    }

    /**
     * Threshold in bytes from a setting counted in units of RESERVE_DISQUE. For example, 200 gives
     * 200 × 1,048,576 = 209,715,200 bytes, while 0, a value above 500,000, or having no secondary
     * cache falls back to 1 unit, 1,048,576 bytes.
     */
    public void majSeuilSDCard(long val) {
        if (val == 0 || val > 500_000 || cachePath1 == null)
            val = 1L;
        seuilSDPleine = val * RESERVE_DISQUE;
    }

    public long getSeuilRetenu() {
        return seuilSDPleine;
    }

    public String getNameSdcard0() {
        return cachePath;
    }

    public String getNameSdcard1() {
        return cachePath1;
    }

    /**
     * True when primary free space reaches the threshold, the same test the write path uses before
     * storing a new tile on the primary volume.
     */
    public boolean isVol0Plein() {
        return placeVolume(vol) >= seuilSDPleine;
    }

    /**
     * Usable space on both volumes, counting primary space only above the threshold. With 300 MB
     * free on the primary, a 200 MB threshold and 1024 MB on the secondary, it gives 300 + 1024 −
     * 200 = 1124 MB; with 50 MB on the primary, all 50 MB are subtracted, leaving only the
     * secondary space.
     */
    public long placeDisque() {
        long place0 = placeVolume(vol);
        long place1 = placeVolume(vol1);
        long placeTotal = place0 + place1 - Math.min(place0, seuilSDPleine);
        if (placeTotal < 0)
            return 0;
        else
            return placeTotal;
    }

    /**
     * Available bytes on the volume holding the path. The block count is multiplied as a long, so
     * 1,000,000 blocks of 4096 bytes give 4,096,000,000 without int overflow; any exception yields
     * 0, which callers read as a full volume.
     */
    long placeVolume(String vol) {
        long a = 0;
        try {
            StatFs statFs = new StatFs(vol);
            a = statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
        } catch (Exception e) {
        }
        return a;
    }

    /**
     * File name for a tile: the decimal form of a long built from x, the bit-reversed low 28 bits
     * of y, both combined through alternating-bit masks, and the two nibbles of the layer number
     * placed at bits 60 and 28.
     */
    private static String code(byte nCouche, int x, int y) {
        long reverse = Integer.reverse(y & 0x0FFFFFFF) >>> 4;
        return "" + (((long) ((x & 0x05555555) | (reverse & 0x0AAAAAAA)) & 0x0FFFFFFF) |
                (((x & 0x0AAAAAAA) | (reverse & 0x05555555)) & 0x0FFFFFFF) << 32 |
                ((((long) (nCouche >> 4)) & 0x0F) << 60) |
                (((long) (nCouche & 0x0F)) << 28));
    }

    public String[] pathTuile(String vol, String cartoPrefixSansSlash, TileAddress adrTuile) {
        return pathTuile(vol, cartoPrefixSansSlash, (byte) adrTuile.layerId, (byte) adrTuile.zoom, adrTuile.xlon,
                adrTuile.ylat);
    }

    /**
     * Returns {directory, file name} under vol/prefix/rotated zoom. Above zoom 5, tiles are also
     * grouped into blocks of 32 × 32; for example, zoom 12, x = 1000, y = 700 adds the rotated
     * forms of 31 and 21.
     */
    private String[] pathTuile(String vol, String cartoPrefixSansSlash, byte nCouche, byte zoom, int xTuile,
                               int yTuile) {
        String[] paths = new String[2];

        StringBuffer path = new StringBuffer();
        path.append(vol + File.separator + cartoPrefixSansSlash + File.separator + FileOperation.rotate(zoom));
        if (zoom > 5)
            path.append(File.separator + FileOperation.rotate(xTuile >> 5) + File.separator
                    + FileOperation.rotate(yTuile >> 5));
        String imageName = code(nCouche, xTuile, yTuile); // image name
        paths[0] = path.toString();
        paths[1] = imageName;
        return paths;
    }

    /**
     * Same location as pathTuile, joined into one path string.
     */
    private String pathNameTuile(String vol, String cartoPrefixSansSlash, TileAddress adrTuile) {
        String[] paths = pathTuile(vol, cartoPrefixSansSlash, adrTuile);
        return paths[0] + File.separator + paths[1];
    }

    /**
     * Checks both caches without reading the files and fills lastFileSearch with 1, 2 or 3. It
     * returns the secondary file's length when that copy exists, otherwise the primary's, and 0
     * when neither exists.
     */
    public int tileByteCount(String prefixCarto, TileAddress adrTuile) {
        lastFileSearch = 0;
        boolean flag = false;
        logger.debug("TileAddress : " + adrTuile.toString());
        int taille = 0;
        if (cacheDir != null) {
            String[] paths = pathTuile(cachePath, prefixCarto, adrTuile);
            File file = new File(paths[0], paths[1]);
            flag = file.exists();
            if (flag) {
                lastFileSearch = 1;
                taille = (int) file.length();
            }
            logger.debug("cache 0 : " + paths[0] + "+" + paths[1] + " existe " + flag + "taille " + taille);
        }
        if (cacheDir1 != null) {
            String[] paths1 = pathTuile(cachePath1, prefixCarto, adrTuile);
            File file1 = new File(paths1[0], paths1[1]);
            if (file1.exists()) {
                lastFileSearch |= 2;
                taille = (int) file1.length();
            }
        }
        return taille;
    }

    /**
     * Reads the raw tile bytes from the primary cache, else from the secondary one, and returns
     * null when neither file can be opened.
     */
    public byte[] getDataFromCache(String prefixCarto, TileAddress adrTuile) {
        lastFileSearch = 0;
        boolean flag = false;
        byte[] monCacheData = null;
        int taille = 0;
        String pathNameTuile = null;
        if (cacheDir != null) {
            pathNameTuile = pathNameTuile(cachePath, prefixCarto, adrTuile);
            try {
                File file = new File(pathNameTuile);
                // For a missing file, length() is 0 and opening it throws, so the data become null
                // and lastFileSearch stays 0, which sends the lookup on to the secondary cache.
                taille = (int) file.length();
                monCacheData = new byte[taille];
                BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(file));
                buffer.read(monCacheData, 0, taille);
                lastFileSearch = 1;
                buffer.close();
            } catch (IOException ex) {
                monCacheData = null;
            }
        }
        if (cacheDir1 != null) {
            pathNameTuile = pathNameTuile(cachePath1, prefixCarto, adrTuile);
            if (lastFileSearch == 0) {
                try {
                    File file1 = new File(pathNameTuile);
                    taille = (int) file1.length();
                    monCacheData = new byte[taille];
                    BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(file1));
                    buffer.read(monCacheData, 0, taille);
                    lastFileSearch = 2;
                    buffer.close();
                } catch (IOException ex) {
                    monCacheData = null;
                    logger.trace("getDataFromCache erreur dans cache1 : " + ex);
                }
            } else {
                // After a primary hit, the secondary copy is deleted so that the tile is kept in
                // one place only.
                lastFileSearch = 3;
                try {
                    new File(pathNameTuile).delete();
                } catch (Exception e) {
                }
            }
        }
        logger.debug("getDataFromCache fin : " + pathNameTuile + " " + taille + " " + monCacheData);
        return monCacheData;
    }

    /**
     * Decodes the tile as an RGB_565 bitmap from the primary cache, else from the secondary one,
     * and deletes the secondary copy when the primary file could be opened.
     */
    public Bitmap getBitmapFromCache(String prefixCarto, TileAddress adrTuile) {
        lastFileSearch = 0;
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        String pathNameTuile = null;
        if (cacheDir != null) {
            pathNameTuile = pathNameTuile(cachePath, prefixCarto, adrTuile);
            logger.debug("recuperation depuis cache0: " + pathNameTuile);
            try {
                File file = new File(pathNameTuile);
                FileInputStream buffer = new FileInputStream(file);
                // Set as soon as the file opens, before decoding succeeds, so a primary file that
                // will not decode still blocks the secondary fallback and leads to deleting the
                // secondary copy.
                lastFileSearch = 1;
                int pb = 3;
                // Up to four decode attempts, with pb going 3, 2, 1, 0, each wrapping the same
                // stream in a new PatchInputStream2.
                while (true) {
                    bitmap = BitmapFactory.decodeStream(new PatchInputStream2(buffer), new Rect(0, 0, 255, 255), opts);
                    if (bitmap != null)
                        break;
                    --pb;
                    if (pb < 0)
                        break;
                }
                if (pb < 0 && bitmap == null)
                    logger.trace("Probleme de decodage cache0" + pathNameTuile + "size " + file.length());
                buffer.close();
            } catch (Exception ex) {
            }
        }
        if (cacheDir1 != null) {
            pathNameTuile = pathNameTuile(cachePath1, prefixCarto, adrTuile);
            if (lastFileSearch == 0) {
                try {
                    File file1 = new File(pathNameTuile);
                    FileInputStream buffer = new FileInputStream(file1);
                    lastFileSearch = 2;
                    int pb = 3;
                    while (true) {
                        bitmap = BitmapFactory.decodeStream(new PatchInputStream2(buffer), new Rect(0, 0, 255, 255),
                                opts);
                        if (bitmap != null)
                            break;
                        --pb;
                        if (pb < 0)
                            break;
                    }
                    if (pb < 0 && bitmap == null)
                        logger.trace("Probleme de decodage cache1" + pathNameTuile + "size " + file1.length());
                    buffer.close();
                } catch (Exception ex) {
                    logger.trace("getBitmapFromCache erreur dans cache1 : " + ex);
                }
            } else {
                try {
                    new File(pathNameTuile).delete();
                    lastFileSearch = 3;
                } catch (Exception e) {
                }
            }
        }
        logger.debug("getBitmapFromCache fin : " + pathNameTuile + " " + bitmap + " cache : " + lastFileSearch);
        return bitmap;
    }

    /**
     * Copies the stream into a byte array in 4 KiB chunks until at least length bytes are read.
     * For example, length 10000 takes a first read of up to 4096 bytes and then more reads until
     * the total reaches 10000; an exception, such as a write with the −1 length returned at end of
     * stream, makes it return null.
     */
    static byte[] getByteArray(InputStream in, int length) throws IOException {
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int total = 0;
        int retour = 0;

        try {
            InputStream in2 = new BufferedInputStream(in, IO_BUFFER_SIZE);

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            BufferedOutputStream out01 = new BufferedOutputStream(out, IO_BUFFER_SIZE);
            retour = in2.read(buffer, total, IO_BUFFER_SIZE);
            out01.write(buffer, 0, retour);
            total += retour;
            while (total < length) {
                retour = in2.read(buffer, 0, IO_BUFFER_SIZE);
                out01.write(buffer, 0, retour);
                total += retour;
            }
            out01.flush();
            return out.toByteArray();
        } catch (Exception e) {
            logger.debug("erreur total = " + total + " " + length);
            return null;
        }
    }

    /**
     * Writes data to path/imageName, creating missing directories first and overwriting any
     * existing file. Errors are logged, not thrown.
     */
    private void writeTileToStorage(String path, String imageName, byte[] data) {
        logger.debug("OFFLINE", "Write tile in: " + path + " " + imageName);
        OutputStream os01 = null;
        OutputStream os = null;
        try {

            File file = new File(path);

            if (!file.exists()) {
                if (!file.mkdirs()) {
                    logger.error("OFFLINE", "Expected dirs don't exist!");
                    os01 = null;
                    return;
                }
            }

            File file2 = new File(path, imageName);
            if (file2.exists())
                logger.debug("ecrireData fichier exite déjà");
            os01 = new FileOutputStream(file2);
            os = new BufferedOutputStream(os01, IO_BUFFER_SIZE);

            logger.debug("OFFLINE", "data length: " + data.length);
            os.write(data, 0, data.length);
            os.flush();
            logger.debug("OFFLINE", "Seems OK");
        } catch (IOException e) {
            logger.error("OFFLINE", "IO exception! " + e);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first, flushing into os01; closing os01 afterwards
            // covers the case where the buffer was never created.
            closeStream(os);
            closeStream(os01);
        }
    }

    /**
     * Stores freshly fetched tile bytes and, unless aucuneImage is set, decodes them into an
     * RGB_565 bitmap. The path argument is used as the map prefix when building tile paths.
     */
    public Bitmap getBitmapFromStreamAndWriteToStorage(byte[] data, String path, TileAddress adrTuile,
                                                       boolean aucuneImage) {
        // Called only for its side effect of setting lastFileSearch; the returned size is not
        // used.
        tileByteCount(path, adrTuile);

        String[] paths = null;
        String imageName = null;

        try {
            if (lastFileSearch == 0) {
                // cas d'une tuile absente du cache
                if ((placeVolume(vol)) >= seuilSDPleine) {
                    paths = pathTuile(cachePath, path, adrTuile);
                    imageName = paths[1];
                    writeTileToStorage(paths[0], paths[1], data);
                } else if (placeVolume(vol1) >= RESERVE_DISQUE) {
                    paths = pathTuile(cachePath1, path, adrTuile);
                    imageName = paths[1];
                    writeTileToStorage(paths[0], paths[1], data);
                } else
                    logger.trace("getBitmapFromStream plus de place sur SDCard1" + imageName + " " + paths
                            + " place dispo" + placeVolume(vol1));
            }
            // le cache 0 était présent mais la version stockée etait obsolete on met à jour
            else if ((lastFileSearch & 1) != 0) {
                // When lastFileSearch is 3, only the primary copy is rewritten, because the next
                // test requires exactly 2.
                paths = pathTuile(cachePath, path, adrTuile);
                imageName = paths[1];
                writeTileToStorage(paths[0], paths[1], data);
                logger.debug("getBitmapFromStream mise à jour sur SDCard0" + paths[0] + " " + paths[1]);
            }
            // tuile présente seulement dans le cache 1 : mise à jour sur le cache 1
            if (lastFileSearch == 2) {
                paths = pathTuile(cachePath1, path, adrTuile);
                imageName = paths[1];
                writeTileToStorage(paths[0], paths[1], data);
                logger.debug("getBitmapFromStream mise à jour sur SDCard1" + paths[0] + " " + paths[1]);
            }
            // The bytes are stored before this test, so a caller passing aucuneImage gets storage
            // without the cost of decoding.
            if (aucuneImage)
                return null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (NullPointerException enull) {
            logger.trace(
                    "getBitmapFromStream erreur : " + enull.toString() + "imageName " + ((imageName != null) ? imageName.toString() : "null"));
            return null;
        }
    }

    /**
     * Copies until read returns −1 and does not flush or close either stream; the caller owns
     * both.
     */
    static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[IO_BUFFER_SIZE];

        for (;;) {
            int bytesRead = is.read(buf);

            if (bytesRead == -1)
                break;

            os.write(buf, 0, bytesRead);
        }
    }

    /**
     * Null-tolerant close that ignores IOException, so one failed close does not stop the next.
     */
    private static void closeStream(Closeable is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Removes the tile from both caches; each file is deleted only when its directory exists, and
     * the secondary cache only when it was set up.
     */
    public void delete(String carto, TileAddress adrTuile) {
        String[] nomTuile = pathTuile(cachePath, carto, adrTuile);
        File fichier = new File(nomTuile[0]);
        logger.debug("suppression du fichier " + nomTuile[0] + "+" + nomTuile[1]);
        if (fichier.exists())
            new File(nomTuile[0], nomTuile[1]).delete();
        if (cacheDir1 != null) {
            String[] nomTuile2 = pathTuile(cachePath1, carto, adrTuile);
            fichier = new File(nomTuile2[0]);
            if (fichier.exists())
                new File(nomTuile2[0], nomTuile2[1]).delete();
        }
    }

    /**
     * Depth-first delete: the contents of a directory are removed before the directory itself,
     * since File.delete cannot remove a non-empty directory.
     */
    static void supprimeRepertoire(File repertoire) {
        if (repertoire != null) {
            if (repertoire.isDirectory()) {
                String[] fils = repertoire.list();
                for (int i = 0; i < fils.length; i++) {
                    supprimeRepertoire(new File(repertoire, fils[i]));
                }
            }
            repertoire.delete();
        }
    }

    /**
     * Empties both caches entry by entry while keeping the Cartes directories themselves, so later
     * writes only recreate the subdirectories.
     */
    public void razCaches() {
        if (cacheDir != null) {
            String[] chemins = cacheDir.list();
            for (int i = 0; i < chemins.length; i++) {
                File rep = new File(cacheDir, chemins[i]);
                TileCache.supprimeRepertoire(rep);
            }
        }
        if (cacheDir1 != null) {
            String[] chemins = cacheDir1.list();
            if (chemins != null)
                for (int i = 0; i < chemins.length; i++) {
                    File rep = new File(cacheDir1, chemins[i]);
                    TileCache.supprimeRepertoire(rep);
                }
        }
    }
}
