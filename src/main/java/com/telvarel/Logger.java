/*
 * Gives each class a named logger that always writes to logcat. Depending on the level and the
 * per-class switch, it also keeps each line in a bounded in-memory journal and appends it to a log
 * file. Each logger is registered once per name: a map serves lookups, and two lists with matching
 * indices let the debug screen address a class by its index. All journal and file writes go
 * through garder, under the shared StringBuilder's lock, so lines from different threads never
 * interleave.
 */
package com.telvarel;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Journal à étiquette : un Logger par nom de classe, qui écrit dans android.util.Log. Chaque
 * classe a un interrupteur de debug (TelvarelDebugActivity les liste et les bascule) : les
 * messages debug/verbose des classes sélectionnées et toutes les traces (trace, traceCloud, warn,
 * error) sont aussi gardés en mémoire pour l'écran de debug, et écrits dans event.log (cloud.log pour
 * traceCloud) du dossier Telvarel, qui passe en .1 au-delà de sa taille : le mail de debug les joint.
 */
public class Logger {

    /** Noms des classes qui ont un Logger, dans l'ordre de création (l'indice d'un nom ne change pas). */
    public static final List<String> CLASS_NAME = new CopyOnWriteArrayList<>();
    /**
     * Kept in the same order as CLASS_NAME: index i holds the logger of the name at index i there.
     */
    private static final List<Logger> LOGGERS = new CopyOnWriteArrayList<>();
    /**
     * Only touched inside the synchronized getLogger, which also keeps the two lists in step.
     */
    private static final Map<String, Logger> PAR_NOM = new HashMap<>();
    /** Taille gardée du journal en mémoire : les lignes les plus anciennes sont retirées au-delà. */
    private static final int TAILLE_MAX_DEBUG = 64 * 1024;
    /**
     * Also serves as the lock for the in-memory journal and for the file writes in garder.
     */
    private static final StringBuilder debug = new StringBuilder();
    /** Taille d'un fichier journal au-delà de laquelle il devient sa copie .1, qui remplace la précédente. */
    private static final long TAILLE_MAX_FICHIER = 256 * 1024;

    private final String nom;
    /**
     * Volatile because the debug screen flips it while other threads are logging.
     */
    private volatile boolean selected;

    private Logger(String nom) {
        this.nom = nom;
    }

    public static Logger getLogger(Class<?> classe) {
        // Uses the simple name, so two classes with the same simple name in different packages
        // share one logger.
        return getLogger(classe.getSimpleName());
    }

    public static synchronized Logger getLogger(String nom) {
        // Lookup and registration happen in one synchronized step, so each name is added to the
        // lists only once.
        Logger logger = PAR_NOM.get(nom);
        if (logger == null) {
            logger = new Logger(nom);
            PAR_NOM.put(nom, logger);
            LOGGERS.add(logger);
            CLASS_NAME.add(nom);
        }
        return logger;
    }

    // --- interrupteurs par classe et journal en mémoire (TelvarelDebugActivity) ---

    public static String getDebugClass(int i) {
        return CLASS_NAME.get(i);
    }

    public static boolean getSelected(int i) {
        return LOGGERS.get(i).selected;
    }

    /** Bascule la classe i et rend son nouvel état. */
    public static boolean toggleSelected(int i) {
        // The index follows CLASS_NAME order; an index out of range throws.
        Logger logger = LOGGERS.get(i);
        logger.selected = !logger.selected;
        return logger.selected;
    }

    /** Remet la sélection à la seule classe i. */
    public static void setSelected(int i) {
        // Sets every logger. With three classes and i = 1 the states become false, true, false; an
        // out-of-range i clears them all.
        for (int j = 0; j < LOGGERS.size(); j++) LOGGERS.get(j).selected = j == i;
    }

    public static String getDebug() {
        synchronized (debug) {
            return debug.toString();
        }
    }

    public static void clear() {
        synchronized (debug) {
            debug.setLength(0);
        }
    }

    private void garder(String niveau, String tag, String msg) {
        // %tT prints the time of day as hh:mm:ss. A warning with tag CLOUD gives "hh:mm:ss W Name
        // [CLOUD] : msg".
        String ligne = String.format("%tT %s %s%s : %s\n", System.currentTimeMillis(), niveau, nom,
                tag == null ? "" : " [" + tag + "]", msg);
        synchronized (debug) {
            debug.append(ligne);
            // Trims from the front so that the newest 65536 characters remain: at 65600 characters
            // the first 64 are dropped, possibly in the middle of a line.
            if (debug.length() > TAILLE_MAX_DEBUG) debug.delete(0, debug.length() - TAILLE_MAX_DEBUG);
            // The file is chosen by tag, so any message tagged CLOUD, not only those from
            // traceCloud, goes to cloud.log.
            ecrire("CLOUD".equals(tag) ? "cloud.log" : "event.log", ligne);
        }
    }

    /** Ajoute la ligne au fichier journal, une fois le dossier Telvarel connu et créé. */
    private static void ecrire(String nomFichier, String ligne) {
        // Until the root directory is known, lines are kept in memory only.
        if (TileCache.getTelvarelRootDir() == null) return;
        File fichier = new File(TileCache.getTelvarelDir(), nomFichier);
        if (!fichier.getParentFile().isDirectory()) return;
        // The size is checked before each append, so a file can pass the limit by one line before
        // it is renamed; the line then starts a new file.
        if (fichier.length() > TAILLE_MAX_FICHIER) fichier.renameTo(new File(fichier.getPath() + ".1"));
        try (FileWriter sortie = new FileWriter(fichier, true)) {
            sortie.write(ligne);
        } catch (IOException e) {
            // Failures go straight to logcat, not through garder, which would call this method
            // again.
            Log.w("Logger", nomFichier + " : " + e);
        }
    }

    /** Vrai si la classe de ce Logger est sélectionnée dans l'écran de debug : ses traces sont alors détaillées. */
    public boolean isDynamicTrace() {
        return selected;
    }

    private String texte(String tag, String msg) {
        // Logcat gets the tag inline, while garder receives it separately and puts it in brackets.
        return tag == null ? msg : tag + " - " + msg;
    }

    // --- écriture ---

    public void verbose(String msg) {
        verbose(null, msg);
    }

    public void verbose(String tag, String msg) {
        Log.v(nom, texte(tag, msg));
        // Verbose, debug and info lines are kept only for selected classes; warnings, errors and
        // traces are always kept.
        if (selected) garder("V", tag, msg);
    }

    public void debug(String msg) {
        debug(null, msg);
    }

    public void debug(String tag, String msg) {
        Log.d(nom, texte(tag, msg));
        if (selected) garder("D", tag, msg);
    }

    public void debug(String msg, Throwable e) {
        Log.d(nom, msg, e);
        // Only the throwable's toString is kept; the stack trace goes to logcat alone.
        if (selected) garder("D", null, msg + " " + e);
    }

    public void info(String msg) {
        info(null, msg);
    }

    public void info(String tag, String msg) {
        Log.i(nom, texte(tag, msg));
        if (selected) garder("I", tag, msg);
    }

    public void warn(String msg) {
        warn(null, msg);
    }

    public void warn(String tag, String msg) {
        Log.w(nom, texte(tag, msg));
        garder("W", tag, msg);
    }

    public void error(String msg) {
        error(null, msg, null);
    }

    public void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public void error(String msg, Throwable e) {
        error(null, msg, e);
    }

    public void error(String tag, String msg, Throwable e) {
        Log.e(nom, texte(tag, msg), e);
        garder("E", tag, e == null ? msg : msg + " " + e);
    }

    /** Trace d'un évènement, toujours gardée pour l'écran de debug. */
    public void trace(String msg) {
        Log.i(nom, msg);
        garder("T", null, msg);
    }

    /** Trace de la synchronisation cloud, toujours gardée pour l'écran de debug. */
    public void traceCloud(String msg) {
        Log.i(nom, texte("CLOUD", msg));
        // The CLOUD tag is what routes this line to cloud.log inside garder.
        garder("T", "CLOUD", msg);
    }
}
