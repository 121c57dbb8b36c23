/*
 * Runs an Android service that mirrors the app's local groups of points (repères) and of tracks
 * with folders and files in the user's Google Drive, mostly inside the hidden app data folder.
 * Callers send Messages whose what codes are the REQUETE_ constants, and the one LooperThread
 * started in onCreate handles them one at a time in IncomingHandler, so Drive calls run off the UI
 * thread and in arrival order. A Drive change token kept in a local file is compared with the
 * server's start page token to decide whether a full restore pass is needed, and each successful
 * write saves the new token. A restore pass lists the cloud folders, merges them with local groups
 * by Drive id and version, and pushes unfinished local creations and updates back. State such as
 * etat, the stop flag arreterSynchro, the root folder list and the request counters is shared by
 * these methods, and the handler's finally block resets the per-message parts.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.StartPageToken;
import com.telvarel.common.presentation.dialogs.MessageUsagerKt;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android Service holding the Drive client and credential; callers reach it through getInstance
 * for direct calls or through the Messenger returned by onBind for queued requests.
 */
public class Cloud extends Service {

    private static final Logger logger = Logger.getLogger(Cloud.class);
    /**
     * Access is limited to files the app creates plus the hidden app data folder; both are needed
     * because private groups live under appDataFolder while public root folders are created with
     * no parent in the user's visible Drive.
     */
    private static final String[] SCOPES = { DriveScopes.DRIVE_FILE, DriveScopes.DRIVE_APPDATA};

    /**
     * Name of the file in the Telvarel data directory that holds the last synced Drive change
     * token, stored as one int written with DataOutputStream.
     */
    public static final String LOG_TOKEN = "logtoken";
    /**
     * Key in the default SharedPreferences for the chosen Google account; debut reads it, and
     * findOrCreate writes an empty string when the root lookup fails, which debut then treats as
     * no account.
     */
    public static final String PREF_ACCOUNT_NAME = "accountName";

    /**
     * Looper thread whose handler runs every request; fin clears its pending messages and delayed
     * runnables.
     */
    private LooperThread theCloudThread;
    /**
     * Local store of groups, points and tracks; restore passes delete local items through it and
     * notify it through its own messenger when a sync ends.
     */
    private Mag_reperes_traces_file magasin;
    public static final int DELAI_DEMARRAGE_CLOUD = 10;
    public static final int DELAI_AVANT_SYNCHRONISATION_DEMARRAGE_TELVAREL = 100000;
    /**
     * Set with System.currentTimeMillis only when debut starts from OFF or ERROR, together with
     * the reset of the request total.
     */
    private long dateDemmarrageCloud;
    /**
     * Assigned in onCreate, so getInstance returns null before the service has been created.
     */
    private static Cloud theCloud;
    /**
     * Created on the looper thread by LooperThread.run, not in onCreate, so onBind returns null
     * until that thread has reached this point.
     */
    private Messenger mMessenger;
    /**
     * Built in debut for a fresh connection with an exponential back-off for retries;
     * setUpCredential needs it to exist before it sets the account.
     */
    private GoogleAccountCredential mCredential;
    /**
     * Volatile because fin and suspendreLaSynchro can set it while the looper thread is inside a
     * restore loop that polls it; the handler's finally block sets it back to false, so a stop
     * request lasts only until the current message ends.
     */
    private volatile boolean arreterSynchro = false;
    /**
     * Drive client built by setUpCredential; every Drive call in this class goes through it, so it
     * must be set up before any request that passes isConnected.
     */
    private Drive mService = null;
    /**
     * Replaced by each REQUETE_GET_*_LIST_* request before the file list screen is asked to
     * refresh, so that screen reads the most recent listing.
     */
    FileList cloudFileList;
    /**
     * Category carried by the last REQUETE_SERVICE_SHOW_CLOUD_ACTIVITY message; the following HIDE
     * message uses it to end that category's migration.
     */
    private Object msgObject;
    /**
     * Cleared at the start of every ROOTAPP lookup and set only when the stored root id is
     * confirmed on this Drive; while true, the ROOTPUBLIC, IPHIGENIEAPP and IPHIGENIEPUBLIC
     * lookups are skipped and return null.
     */
    private boolean bonDrive;
    /**
     * Drive calls counted since getFoldersAndRestore last reset it; getFoldersTracesAndRestore
     * adds it to nbTotalRequetesDrive when it completes.
     */
    private int nbRequetesDrive;
    private long nbTotalRequetesDrive;
    /**
     * Activity of the last preference screen shown; debut can open the account chooser only when
     * this is set, so without it a missing account leaves the cloud unconnected.
     */
    private Activity preferenceActivity;
    /**
     * Telvarel_data root folders sorted newest first, filled by the ROOTAPP lookup in
     * findOrCreate; index 0 is the default root, and REQUETE_SERVICE_CLEAN_CLOUD deletes every
     * other entry.
     */
    private List<File> telvarelRootDataFolders;
    /**
     * Last token fetched by getStartPageToken; a failed fetch leaves the previous value, and it is
     * null until the first fetch succeeds.
     */
    private StartPageToken startPageToken;
    /**
     * Only OFF and CONNECTED are assigned in this class; debut treats ERROR like OFF, rebuilding
     * the client, and CONNECTING like CONNECTED, reusing it.
     */
    private EtatCloud etat = EtatCloud.OFF;

    /**
     * While true, IncomingHandler discards every incoming message; requestDrivePermission sets it,
     * debut and setRequestPermission clear it.
     */
    private boolean requestPermissionActive = false;
    /**
     * Set when the cloud is switched on while local groups exist; the next restore message that
     * ends its work sends REQUETE_SYNCHONISATION_DES_GROUPES_PERSO to the store once, then clears
     * it.
     */
    private boolean ouvertureCloud = false;
    /**
     * True only during the restore branch of REQUETE_GET_FOLDERS_AND_RESTORE, between the progress
     * indicator being shown and hidden.
     */
    private boolean restaurationEnCours = false;
    /**
     * what code of the message being handled, or -1 between messages; the finally block in
     * handleMessage restores -1.
     */
    private int requeteCloudEnCours = -1;

    /**
     * The running count is added to the accumulated total because nbRequetesDrive is only folded
     * into nbTotalRequetesDrive at the end of a track restore pass.
     */
    public long getNbTotalRequetesDrive() {
        return nbTotalRequetesDrive+nbRequetesDrive;
    }
    public long getDateDemmarrageCloud() {
        return dateDemmarrageCloud;
    }

    // requetes possibles pour le dialogue avec le service cloud
    public static final int REQUETE_INIT=0;
    /**
     * Codes up to 19 act on one folder, file or track passed in msg.obj; codes from 50 are
     * maintenance commands and progress-indicator signals.
     */
    public static final int REQUETE_FIND_OR_CREAT_FOLDER=1;
    public static final int REQUETE_CREATE_FOLDER=2;
    public static final int REQUETE_UPDATE_FOLDER=3;
    public static final int REQUETE_DELETE_FOLDER=4;
    public static final int REQUETE_GET_FOLDERS=5;
    public static final int REQUETE_GET_FOLDERS_AND_RESTORE=6;
    public static final int REQUETE_RESTAURATION_REPERES=10;
    public static final int REQUETE_CREATE_FILE=11;
    public static final int REQUETE_UPDATE_FILE=12;
    public static final int REQUETE_DELETE_FILE=13;
    public static final int REQUETE_LOAD_TRACE_FILES=14;
    public static final int REQUETE_UPLOAD_TRACE_FILES=15;
    public static final int REQUETE_GET_PUBLIC_LIST_TRACES=16;
    public static final int REQUETE_GET_BACKUP_LIST_TRACES=17;
    public static final int REQUETE_GET_PUBLIC_LIST_REPERES=18;
    public static final int REQUETE_GET_BACKUP_LIST_REPERES=19;

    /**
     * Runs the Runnable in msg.obj now when arg1 is 0, posts it on the same handler after arg1
     * seconds when arg1 is positive, and drops it when arg1 is negative.
     */
    public static final int REQUETE_TACHE_ASUIVRE=50;
    public static final int REQUETE_SERVICE_RAZ_APPFOLDER=51;
    public static final int REQUETE_SERVICE_RAZ_PUBLICFOLDER=52;
    public static final int REQUETE_SERVICE_LIST_FOLDER=53;
    public static final int REQUETE_SERVICE_LIST_ALL=54;
    public static final int REQUETE_SERVICE_DELETE_FOLDER_NAME=55;
    public static final int REQUETE_SERVICE_GET_START_PAGE_TOKEN=56;
    public static final int REQUETE_SERVICE_GET_LIST_CHANGES=57;
    public static final int REQUETE_SERVICE_SHOW_CLOUD_ACTIVITY=58;
    public static final int REQUETE_SERVICE_HIDE_CLOUD_ACTIVITY=59;
    public static final int REQUETE_SERVICE_CLEAN_CLOUD=60;



    /**
     * True only while a REQUETE_GET_FOLDERS_AND_RESTORE message is being handled, whether or not
     * it ends up restoring anything.
     */
    boolean getCloudActivity(){
        return requeteCloudEnCours == REQUETE_GET_FOLDERS_AND_RESTORE ;
    }

    /**
     * Sets the flag first, so that IncomingHandler drops every later message until
     * setRequestPermission(false) is called. The consent intent is launched with request code
     * PoiCategoryListActivity.REQUEST_AUTHORIZATION on the UI thread, because this method is
     * called from the looper thread.
     */
    void requestDrivePermission(final Intent intent){
        requestPermissionActive = true;
        logger.traceCloud("demanderLesPermissions");
                // TelvarelActivity is used only to reach the UI thread; the consent intent is
                // started from whichever activity is current, and its result arrives in that
                // activity.
                TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
                    public void run() {
                    TelvarelApplication.getInstance().getCurrentActivity().startActivityForResult(intent, PoiCategoryListActivity.REQUEST_AUTHORIZATION);
                    }
                });

}

    /**
     * Passing false after the consent result lets the handler accept messages again; messages
     * dropped meanwhile are not replayed here.
     */
    public void setRequestPermission(boolean b){
        requestPermissionActive = b;
        logger.traceCloud("setRequestPermission "+b+" "+TelvarelApplication.getInstance().getCurrentActivity().getClass().getName());
    }

    boolean isRestaurationEnCours() {
        return restaurationEnCours;
    }

    /**
     * Restarts with delay -1: on a fresh connection debut then skips
     * creationStructureTelvarelCloud, while in CONNECTING or CONNECTED it still calls it with -1.
     */
    void onNetworkConnected() {
        init(isActive(), -1);
    }

    /**
     * Only the state changes; the credential and Drive client stay in place, and the next debut
     * from OFF builds new ones.
     */
    void onNetworkDisConnected() {
        etat = EtatCloud.OFF;
    }

    /**
     * Connection state read by debut and isConnected; only CONNECTED lets the handler run Drive
     * requests.
     */
    enum EtatCloud {
        OFF,
        CONNECTING,
        CONNECTED,
        ERROR,
    }

    @Override
    public void onCreate() {
        logger.traceCloud("Cloud : debut onCreate");
        // Published before anything else so that static callers using getInstance see this service
        // as soon as it is created.
        theCloud = this ;

	  // The store is taken from the trace layer of the map model and cast to the file-backed store
	  // type used by the restore code.
	  this.magasin = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        etat = EtatCloud.OFF;
        // The thread is started here, but its handler and messenger are created asynchronously
        // inside run.
        theCloudThread = new LooperThread();
        theCloudThread.start();

        requestPermissionActive = false ;

        java.io.File file;
        file = new java.io.File(TileCache.getTelvarelDataDir(), LOG_TOKEN);

        // The token file is created with 0 on first run, the same value resetSavedToken writes, so
        // getSavedToken finds a file to read.
        if (!file.exists()){
            try
            {
                DataOutputStream df = new DataOutputStream(new FileOutputStream(file));
                df.writeInt(0);
                df.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns 0 when the file is missing or unreadable, so a read failure looks the same as a
     * reset token.
     */
    int getSavedToken(){
        int token = 0;
        java.io.File file = new java.io.File(TileCache.getTelvarelDataDir(), LOG_TOKEN);

        try
        {
            DataInputStream df = new DataInputStream(new FileInputStream(file));
            token = df.readInt();
            df.close();
        }
        catch (IOException e)
        {
            logger.traceCloud("getCurrentToken " + e);
        }
        return token;
    }

    /**
     * After this, the saved token differs from the Drive token read by isUnSync unless that token
     * is 0, so the next restore request does its full pass.
     */
    void resetSavedToken(){
        saveToken(0);
    }


    /**
     * The token is fetched again just before saving so the saved value already includes the change
     * this app has just made; Drive returns it as a string, e.g. "4521" is stored as 4521, and a
     * value that does not parse throws to the caller.
     */
    void saveCurrentToken(){
        getStartPageToken();
        saveToken( Integer.parseInt( startPageToken.getStartPageToken() ));
    }

    /**
     * Overwrites the file with one 4-byte big-endian int; errors are only logged, so the previous
     * token may remain.
     */
    void saveToken(int tok){
        logger.traceCloud("saveToken  : "+tok);
        java.io.File file = new java.io.File(TileCache.getTelvarelDataDir(), LOG_TOKEN);

        try
        {
            DataOutputStream df = new DataOutputStream(new FileOutputStream(file));
            df.writeInt(tok);
            df.close();
        }
        catch (IOException e)
        {
            logger.traceCloud("setCurrentToken " + e);
        }
    }

    /**
     * Makes one Drive call for the current token and returns true when it differs from the saved
     * one, meaning the Drive changed since the last saved sync; e.g. saved 4521 and Drive 4530
     * give true, so a restore runs.
     */
    private boolean isUnSync(){
        int token = getSavedToken();

            getStartPageToken();
        boolean synchro = ( token != Integer.parseInt( startPageToken.getStartPageToken()) );

        logger.traceCloud("isUnSync  : "+ !synchro + " savedToken : "+token+" cloudToken : "+startPageToken.getStartPageToken());
         return  synchro;
    }

    /**
     * Makes no Drive call: it compares with the last fetched token, and any failure, such as no
     * token fetched yet, counts as in sync.
     */
    public boolean isSync(){
        boolean sync;
        int token = getSavedToken();

        try{
            sync = ( token == Integer.parseInt( startPageToken.getStartPageToken()));
        }    catch (Exception e){
            sync = true;
        }
        return  sync;
    }

    Drive getDriveService() {
        return mService;
    }

    /**
     * Single entry for starting and stopping: debut when the setting is on, fin otherwise;
     * codeStartDemarrage is the delay handed to debut, and a negative value skips the structure
     * creation on a fresh connection.
     */
    public void init(boolean active, int codeStartDemarrage) {
        if (active) {
            debut(codeStartDemarrage);
        } else {
            fin();
        }
    }

    public static Cloud getInstance() {
        return theCloud;
    }

    /**
     * Reads the stored setting, so during a preference change listener it still holds the value
     * from before the change.
     */
    public static boolean isActive(){
        return SettingsRepository.get(BooleanSetting.CLOUD_ENABLED);
    }


    /**
     * Lists the Telvarel_data root folders, newest first, with a rank number, a long-form date
     * and the first four characters of each id. Rank 0 is the folder the app uses by default.
     */
    void infoMultipleRootFolder(Context ctx){
        String[] drs = getRootFolderDates();

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.label_info);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        StringBuilder infos = new StringBuilder();
        infos.append("Répertoire(s) racine dans le cloud :\n");
        // Each line comes from getRootFolderDates, which gives the rank used by the
        // "#restore-data=N" command read in findOrCreate.
        for (String dr : drs) {
            infos.append(dr+"\n");
        }
        infos.append("Quand il y a plusieurs repertoires racines, seul le répertoire 0: est accessible ; pour gérer  les autres répertoires (restaurer, supprimer,...) consultez le support Telvarel pour Android");
        builder.setMessage(infos.toString());
        builder.create().show();

    }

    /**
     * Returns true only when GET_ACCOUNTS is already granted; otherwise it starts the system
     * permission request with code 0 and returns false at once, without waiting for the answer.
     */
    boolean getAccountsPermissions(Activity ctx)
    {
        List<String> permissionsNeeded = new ArrayList();

        boolean accountPermission = (ContextCompat.checkSelfPermission( this, android.Manifest.permission.GET_ACCOUNTS ) == PackageManager.PERMISSION_GRANTED );
        if ( !accountPermission ) {
            permissionsNeeded.add("android.permission.GET_ACCOUNTS");
        }

        if (permissionsNeeded.size() > 0) {
            String[] permissions = permissionsNeeded.toArray(new String[0]);
            ActivityCompat.requestPermissions( ctx, permissions, 0);
            return false ;
        }
        return true;
    }


    /**
     * Wires the two preference listeners; both return true, so the preference always stores the
     * new value after the handler has run.
     */
    public void initializePreference(final Activity activity, final PreferenceFragmentCompat  preferences) {


        preferenceActivity = activity ;

        SwitchPreferenceCompat cloudActiveCheckbox = (SwitchPreferenceCompat) preferences.findPreference(BooleanSetting.CLOUD_ENABLED.getKey());
        cloudActiveCheckbox.setOnPreferenceChangeListener((preference, newValue) -> {
            SwitchPreferenceCompat cloudActive = (SwitchPreferenceCompat) preference;
            boolean newValueBool = ((Boolean) newValue);
            handleCloudActiveSettingChange( newValueBool, activity, cloudActive);
            return true;
        });

        EditTextPreference cloudCommand = (EditTextPreference)  preferences.findPreference(StringSetting.CLOUD_COMMAND.getKey());
        cloudCommand.setOnPreferenceChangeListener((preference, newValue) -> {
            handleCloudCommandSettingChange( (String) newValue, activity  )  ;
            return true;
        });
    }



    /**
     * Recognises exactly "#list-root", which shows the root folder dialog, and "#raz-data", which
     * queues deletion of the app folder; other text is only stored, and findOrCreate later reads a
     * "#restore-data=N" value from the same setting.
     */
    public void handleCloudCommandSettingChange(String newValue, Activity activity){

        preferenceActivity = activity ;

        if ("#list-root".equals(newValue) ){
        infoMultipleRootFolder(activity);
    }

        if ("#raz-data".equals(newValue) ){

            // The app folder is deleted by its Drive id, so the request is only queued once that
            // folder has been found or created.
            if (DatabaseManagerCloud.iphiAppFolder != null){
                try {
                    TelvarelApplication.mServiceCloud.send(Message.obtain(null, REQUETE_SERVICE_RAZ_APPFOLDER));
                } catch (RemoteException e) {
                    logger.debug(e.toString());
                } catch (NullPointerException e) {
                    // Reached when TelvarelApplication.mServiceCloud is still null, because the
                    // send call is made on it directly.
                    logger.trace("ERROR : Telvarel Cloud service not available");
                    Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    /**
     * CheckBoxPreference variant following the same flow as the switch version below, except that
     * it neither records preferenceActivity nor sets ouvertureCloud.
     */
    @Deprecated
    private void handleCloudActiveSettingChange(boolean newValue, Activity activity, CheckBoxPreference cloudActive) {

        boolean previousValue = isActive();

        // Starts only when the setting goes from off to on; every other combination stops the
        // cloud.
        if ( newValue && ! previousValue){
        if (TelvarelApplication.mServiceCloud != null) {

            boolean autorisationCompte = getAccountsPermissions( activity );

            if (autorisationCompte) {
                init(true, 10);
            }

                ( (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces  ).getNbGroupesLocaux();
        }else {
                    logger.traceCloud("ERROR : Telvarel Cloud service not available");
                    Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service pas encore disponible (not yet available )", Toast.LENGTH_SHORT).show();
                    cloudActive.setChecked(false);
                    init(false, 0);

                }
                } else {
                    init(false, 0);
            }
    }


    /**
     * Gestionnaire de changement de la préférence d'activation du cloud.
     */

    public void handleCloudActiveSettingChange(boolean newValue, Activity activity, SwitchPreferenceCompat cloudActive) {

        // Recorded so that debut can open the account chooser from this screen if no account is
        // saved yet.
        preferenceActivity = activity ;

        boolean previousValue = isActive();
        
        logger.debug("CLOUD - Previous value for cloud active setting: " + previousValue);
        // Starts only when the setting goes from off to on; every other combination, including on
        // to on, stops the cloud through init(false, 0).
        if ( newValue && ! previousValue){
            if (TelvarelApplication.mServiceCloud != null) {

                // Without the GET_ACCOUNTS permission the cloud is not started now; the permission
                // dialog is already on screen and this method does not retry after it.
                boolean autorisationCompte = getAccountsPermissions(activity );

                if (autorisationCompte) {
                    init(true, 10);
                } else {
                    logger.warn("CLOUD - Permissions not OK");
                }

                // The local groups that are not yet in the cloud are sent once this opening's first sync is over.
                ouvertureCloud = ( (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces  ).getNbGroupesLocaux() > 0;
            }else {
                logger.traceCloud("ERROR : Telvarel Cloud service not available");
                logger.warn("CLOUD - Telvarel Cloud service not available");
                Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service pas encore disponible (not yet available )", Toast.LENGTH_SHORT).show();
                // The switch is unchecked because nothing can be started without the bound
                // service.
                cloudActive.setChecked(false);
                init(false, 0);

            }
        } else {
            init(false, 0);
        }
    }


    /**
     * Builds the Drive client for the given account with the Android-compatible HTTP transport and
     * Jackson JSON, then marks the state CONNECTED; mCredential must already exist, which debut
     * ensures. Building the client makes no network call, so a bad account or missing consent only
     * shows up at the first Drive request.
     */
    public void setUpCredential(String accountName) throws UserRecoverableAuthIOException {

        logger.traceCloud("setUpCredential: "+accountName);

        mCredential.setSelectedAccountName(accountName);
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        mService = new com.google.api.services.drive.Drive.Builder(
                httpTransport, jsonFactory, mCredential)
                .setRootUrl(Serveurs.adresse(Drive.DEFAULT_ROOT_URL))
                .setApplicationName("Telvarel")
                .build();

        if (mService != null ) {
            etat = EtatCloud.CONNECTED ;
        } else {
            logger.debug("setUpCredential : fail to setup");
        }
}

    /**
     * Clears the permission lock and current request, then checks Play Services; from OFF or ERROR
     * it builds a new credential and client from the saved account, from CONNECTING or CONNECTED
     * it reuses them. In both cases DatabaseManagerCloud is asked to build the folder structure,
     * and any exception is only logged.
     */
    void debut(int delai){
        requestPermissionActive = false;
        requeteCloudEnCours = -1;

        logger.traceCloud("begin start cloud : "+etat);

        logger.debug("CLOUD - Initializing...");
        try {
            // Play Services is checked against the current activity; when it is missing a toast is
            // shown and the state is left unchanged.
            if ( getResultsFromApi()) {
                logger.debug("CLOUD - Cloud state: " + etat);
                switch (etat) {
                    case OFF:
                    case ERROR:
                        // The request total and the start time are reset only for a fresh
                        // connection, not when reusing a connected client.
                        nbTotalRequetesDrive = 0;
                        dateDemmarrageCloud = System.currentTimeMillis();
                        // Initialize credentials and service object.
                        mCredential = GoogleAccountCredential.usingOAuth2(
                                TelvarelApplication.getAppContext(), Arrays.asList(SCOPES))
                                .setBackOff(new ExponentialBackOff());
                        logger.debug("CLOUD - Credentials: " + mCredential);
                        // An empty string counts as no account, which is what findOrCreate writes
                        // after a failed root lookup.
                        String accountName = PreferenceManager.getDefaultSharedPreferences(TelvarelApplication.getAppContext()).getString(PREF_ACCOUNT_NAME, null);
                        // With no saved account, the account chooser opens with request code
                        // REQUEST_ACCOUNT_PICKER, but only if a preference screen has been shown.
                        // Otherwise nothing happens and the state stays unchanged.
                        if ( accountName != null && accountName.length() > 0) {
                            logger.traceCloud("account available : "+accountName);

                            try {
                                setUpCredential( accountName );
                            } catch (UserRecoverableAuthIOException e) {
                                logger.trace("Debut cloud : "+e);
                            }
                            // A negative delay, as passed by onNetworkConnected, connects without
                            // asking DatabaseManagerCloud to build the folder structure.
                            if (delai>=0) {
                                DatabaseManagerCloud.getInstance();
                                DatabaseManagerCloud.creationStructureTelvarelCloud(delai, true);
                            }
                        } else {
                            logger.traceCloud("no account available : "+accountName);
                            if(preferenceActivity != null ) {
                                preferenceActivity.startActivityForResult(mCredential.newChooseAccountIntent(), PoiCategoryListActivity.REQUEST_ACCOUNT_PICKER);
                            }
                        }

                        break;
                    // Already connected: the structure creation runs again with the given delay,
                    // even a negative one, and false as second argument instead of the true used
                    // on a fresh connection.
                    case CONNECTING:
                    case CONNECTED:
                        DatabaseManagerCloud.getInstance();
                        DatabaseManagerCloud.creationStructureTelvarelCloud(delai, false);
                        break;
                }
            }else {
                Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Cloud : Google PlayServices not Available", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            logger.traceCloud("Debut cloud : "+e);
        }
        logger.traceCloud("end start cloud : "+etat);
    }

    /**
     * removeCallbacksAndMessages(null) drops queued messages and the delayed REQUETE_TACHE_ASUIVRE
     * runnables posted on the same handler; the stop flag also makes a restore loop in progress
     * quit at its next check. The credential and Drive client are left in place.
     */
    private void fin(){
        logger.traceCloud("stop cloud");
        theCloudThread.mHandler.removeCallbacksAndMessages(null);
        etat = EtatCloud.OFF;
        arreterSynchro = true;
    }

    /**
     * Stops the restore loops at their next check without changing the connection state; the
     * handler resets the flag when the current message ends.
     */
    void suspendreLaSynchro(){
        arreterSynchro = true ;
        logger.traceCloud("suspendreLaSynchro "+ arreterSynchro);
    }

    /**
     * Builds "account(savedToken, cloudToken)" for display, with "?" before any token fetch; e.g.
     * "name(4521, 4530)" means the Drive has changes not yet synced here.
     */
    String getCloudActiveName(){
        if (mCredential != null) {
            return mCredential.getSelectedAccountName()+"("+getSavedToken()+", "+(startPageToken != null ? startPageToken.getStartPageToken() : "?")+ ")";
        } else {
            return "";
        }
    }

    /**
     * Every Drive request in the handler is gated by this check, which is true only in state
     * CONNECTED.
     */
    boolean isConnected(){
        boolean connect;

        connect = etat == EtatCloud.CONNECTED ;
        if ( ! connect){
            logger.traceCloud("Cloud not connected");
        }
        return connect && getCloudActiveName() != null ;
    }

    public GoogleAccountCredential getCredential() {
        return mCredential;
    }

    /**
     * Checks against the application context, so it can be called before any activity or the
     * service exists.
     */
    public static boolean isGooglePlayServicesAvailable(){
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable( TelvarelApplication.getAppContext());
        return (connectionStatusCode == ConnectionResult.SUCCESS);
    }

    /**
     * Same check as isGooglePlayServicesAvailable but against the current activity, logging the
     * status text; debut aborts with a toast when it returns false.
     */
    private boolean getResultsFromApi() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(TelvarelApplication.getInstance().getCurrentActivity());
        logger.traceCloud("isGooglePlayServicesAvailable : "+" "+apiAvailability.getErrorString(connectionStatusCode) );
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            return false;
        } else return true;
    }

    /**
     * Shows the Play Services fix-up dialog only for errors the user can resolve; other status
     * codes are ignored.
     */
    public static void acquireGooglePlayServices(Activity act) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(act);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode, act);
        }
    }


    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    static void showGooglePlayServicesAvailabilityErrorDialog( final int connectionStatusCode , Activity ctx) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                ctx,
                connectionStatusCode,
                PoiCategoryListActivity.REQUEST_GOOGLE_PLAY_SERVICES);
        // The dialog's outcome comes back to the activity with request code
        // REQUEST_GOOGLE_PLAY_SERVICES.
        dialog.show();
    }

    /**
     * Traite les requetes envoyees au service cloud
     */
    private class IncomingHandler extends Handler {


        /**
         * Runs on the looper thread, one message at a time. Messages arriving while a permission
         * request is pending or while the device is offline are discarded, not retried. Each case
         * records its code in requeteCloudEnCours, most Drive cases first require isConnected, and
         * any exception is logged and swallowed, while the finally block always resets the current
         * request and the stop flag.
         */
        public void handleMessage(Message msg) {
            logger.traceCloud("Cloud IncomingHandler" + msg+" "+msg.arg1+" "+requestPermissionActive);
            // Dropping rather than queueing avoids starting more Drive calls that would each raise
            // the same consent request while the first one is on screen.
            if ( requestPermissionActive  ){
                return;
            }
            if ( ! Connectivite.isConnected(TelvarelApplication.getInstance())){
                return;
            }
            try {
                // Recorded before the switch so getCloudActivity reports a restore as soon as it
                // starts.
                requeteCloudEnCours = msg.what;
                switch (msg.what) {

                    // arg1 carries the start delay handed to debut through init.
                    case REQUETE_INIT:
                        init(isActive(), msg.arg1);
                    break;

                    case REQUETE_FIND_OR_CREAT_FOLDER:

                        // The points and tracks lists are refreshed even when not connected, so
                        // they always show the folder's current state.
                        if (isConnected()) {
                            findOrCreate((MyFolder) msg.obj);
                        }
                        Cont_traces.reactualise();
                        PoiCategoryListActivity.reactualise();
                        break;

                    case REQUETE_CREATE_FOLDER:
                        if (isConnected()) {
                            createFolderInCloud((MyFolder) msg.obj);
                        }
                        Cont_traces.reactualise();
                        PoiCategoryListActivity.reactualise();
                        break;

                    case REQUETE_UPDATE_FOLDER:
                        if (isConnected()) {
                            updateFolderInCloud((MyFolder) msg.obj);
                        }
                        break;

                    case REQUETE_DELETE_FOLDER:
                        if (isConnected()) {
                            // obj is the Drive id of the folder; false here means no trash
                            // emptying is asked for.
                            deleteTheFolder((String) msg.obj,false);
                        }
                        break;

                    // Dispatches on the folder title; only "Groupes_reperes" and "Groupes_traces"
                    // are handled, and with restore false the cloud folders are not merged, while
                    // the pass over local groups still runs.
                    case REQUETE_GET_FOLDERS:
                        if (isConnected()) {
                                    MyFolder g = (MyFolder) msg.obj;
                                    switch ( g.getTitle() ){
                                        case "Groupes_reperes":
                                            getFoldersAndRestore(g, false, false);
                                        break;

                                        case "Groupes_traces":
                                            getFoldersTracesAndRestore(g, false,false);
                                            break;
                                        default:
                                            break;
                                        }
                            }
                            break;

                    // arg1 non-zero marks a new drive, which disables the empty-drive guard in the
                    // restore methods; arg2 non-zero forces the restore even when the tokens
                    // match.
                    case REQUETE_GET_FOLDERS_AND_RESTORE:
                        if (isConnected()) {
                                    boolean newDrive = msg.arg1 != 0 ;
                                    boolean arg2 = msg.arg2 != 0 ;

                                    // Nothing changed on the Drive since the last saved token and
                                    // no force was asked: the sync is closed at once with false
                                    // and, if the cloud was just opened, the store is told to sync
                                    // its local groups.
                                    if ( ! isUnSync()  && ! arg2){
                                        logger.traceCloud("CLOUD SYNCHONISE : Nothing to do");
                                        magasin.terminerLaSynchronisation(false);
                                        if (ouvertureCloud()) {
                                            resetOuvertureCloud();
                                            try {
                                                // Tells the store that the cloud opening has
                                                // finished. The receiving handler syncs the
                                                // local groups and ignores the arg values.
                                                magasin.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_SYNCHONISATION_DES_GROUPES_PERSO, 1, 0));
                                            } catch (RemoteException e) {
                                                logger.traceCloud(e.toString());
                                            }
                                        }


                                    } else {

                                        // The progress indicator is shown through the activity's
                                        // return handler, i.e. on that handler's thread, while the
                                        // looper thread does the Drive work.
                                        restaurationEnCours = true ;
                                        TelvarelActivity.telvarelActivity.getHandlerRetour().post(new Runnable() {
                                            public void run() {
                                                TelvarelActivity.telvarelActivity.afficherCloudSynchroEnCours();
                                            }
                                        });

                                        final MyFolder g = (MyFolder) msg.obj;
                                        logger.traceCloud("------------- Debut synchronisation " + g.getTitle() + " isunSync "+ isUnSync() + " newdrive "+newDrive+" forcer "+arg2 );
                                        // The point-group branch neither saves the token nor ends
                                        // the sync; only the track branch does both after its own
                                        // restore.
                                        switch (g.getTitle()) {
                                            case "Groupes_reperes":

                                                getFoldersAndRestore(g, true, newDrive);
                                                break;

                                            case "Groupes_traces":

                                                getFoldersTracesAndRestore(g, true,newDrive);

                                                // The token is saved only when the pass was not
                                                // stopped, so after an interrupted restore the saved
                                                // token stays older and isUnSync reports a
                                                // difference next time.
                                                getStartPageToken();
                                                if (! arreterSynchro) {
                                                    saveCurrentToken();
                                                }
                                                // The store is told the sync ended with true even
                                                // when the pass was stopped early.
                                                magasin.terminerLaSynchronisation(true);

                                                if (ouvertureCloud()) {
                                                    resetOuvertureCloud();
                                                    try {
                                                        magasin.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_SYNCHONISATION_DES_GROUPES_PERSO, 1, 0));
                                                    } catch (RemoteException e) {
                                                        logger.traceCloud(e.toString());
                                                    }
                                                }

                                                break;
                                        }

                                        logger.traceCloud("------------- fin synchronisation " + g.getTitle());
                                        restaurationEnCours = false ;
                                        TelvarelActivity.telvarelActivity.getHandlerRetour().post(new Runnable() {
                                            public void run() {
                                                TelvarelActivity.telvarelActivity.cacherCloudSynchroEnCours();
                                            }
                                        });
                                    }
                                }

                            break;

                    case REQUETE_CREATE_FILE:
                        if (isConnected()) {
                            createFile((MyFile) msg.obj);
                        }
                        break;

                    case REQUETE_UPDATE_FILE:
                        if (isConnected()) {
                            updateFile((MyFile) msg.obj);
                        }
                        break;

                    case REQUETE_DELETE_FILE:
                        if (isConnected()) {
                            deleteTheFile((String) msg.obj);
                        }
                        break;

                    case REQUETE_LOAD_TRACE_FILES:
                        if (isConnected()) {
                            // The track's container folder must already have a Drive id, since its
                            // three files are searched under it.
                            chargerLesFichiersDeLaTrace((CD_Trace_file) msg.obj);
                        }
                        break;

                    case REQUETE_UPLOAD_TRACE_FILES:
                        if (isConnected()) {
                            uploadDesFichiersDeLaTrace((CD_Trace_file) msg.obj);
                        }
                        break;

                    case REQUETE_GET_PUBLIC_LIST_TRACES:
                        if (isConnected()) {
                            // Public listings look for .gpx files and backup listings for .xml
                            // files; each result replaces cloudFileList before the file list view,
                            // when open, is refreshed.
                            cloudFileList = getListGPXFile(DatabaseManagerCloud.public_traces.getDriveFolderId(), ".gpx");
                            if (Cont_liste_fichiers.cont_liste_fichiers != null){
                                Cont_liste_fichiers.cont_liste_fichiers.updateListAndView();
                            }
                        }
                            break;

                    case REQUETE_GET_BACKUP_LIST_TRACES:
                        if (isConnected()) {
                            cloudFileList = getListGPXFile(DatabaseManagerCloud.backup_traces.getDriveFolderId(), ".xml");
                            if ( Cont_liste_fichiers.cont_liste_fichiers != null) {
                                Cont_liste_fichiers.cont_liste_fichiers.updateListAndView();
                            }
                        }
                        break;

                    case REQUETE_GET_PUBLIC_LIST_REPERES:
                        if (isConnected()) {
                            cloudFileList = getListGPXFile(DatabaseManagerCloud.public_reperes.getDriveFolderId(), ".gpx");
                            if ( Cont_liste_fichiers.cont_liste_fichiers != null) {
                                Cont_liste_fichiers.cont_liste_fichiers.updateListAndView();
                            }
                        }
                        break;

                    case REQUETE_GET_BACKUP_LIST_REPERES:
                        if (isConnected()) {
                            cloudFileList = getListGPXFile(DatabaseManagerCloud.backup_reperes.getDriveFolderId(), ".xml");
                            if ( Cont_liste_fichiers.cont_liste_fichiers != null) {
                                Cont_liste_fichiers.cont_liste_fichiers.updateListAndView();
                            }
                        }
                        break;

                    case REQUETE_TACHE_ASUIVRE:
                        if (isConnected()) {

                            // e.g. arg1 3 posts the task for 3000 ms on this handler. A posted
                            // task runs through the handler's callback rather than handleMessage,
                            // so the permission, connectivity and connection checks are not
                            // repeated when it runs, and fin removes it if it is still pending.
                            if (msg.arg1 == 0) {
                                ((Runnable) msg.obj).run();
                            } else  if (msg.arg1 > 0) {
                                    postDelayed((Runnable) msg.obj, msg.arg1 * 1000);
                                }
                            }
                        break;

                    case REQUETE_SERVICE_RAZ_APPFOLDER:
                        if (isConnected()) {
                            // Deletes the app folder by its Drive id; true asks for the trash to
                            // be emptied as well.
                            deleteTheFolder(DatabaseManagerCloud.iphiAppFolder.getDriveFolderId(),true);
                        }
                        break;

                    case REQUETE_SERVICE_RAZ_PUBLICFOLDER:
                        if (isConnected()) {
                            deleteTheFolder(DatabaseManagerCloud.iphiPublicFolder.getDriveFolderId(),true);
                        }
                            break;

                    case REQUETE_SERVICE_LIST_FOLDER:
                        if (isConnected()) {
                            listTheFolder((CD_Categorie_trace_file) msg.obj, "meta");
                        }
                        break;

                    case REQUETE_SERVICE_LIST_ALL:
                        if (isConnected()) {
                            listAll();
                        }
                        break;

                    case REQUETE_SERVICE_DELETE_FOLDER_NAME:
                        if (isConnected()) {
                            deleteTheFolderByName((String) msg.obj,true);
                        }
                            break;

                    case REQUETE_SERVICE_GET_START_PAGE_TOKEN:
                        if (isConnected()) {
                            getStartPageToken();
                        }
                            break;

                    case REQUETE_SERVICE_GET_LIST_CHANGES:
                        if (isConnected()) {
                            listChanges();
                        }
                            break;

                    case REQUETE_SERVICE_SHOW_CLOUD_ACTIVITY:
                            // The category is kept so the matching HIDE message can end its
                            // migration; the list refreshed depends on whether it is a track or a
                            // point category.
                            msgObject = msg.obj;
                            TelvarelActivity.telvarelActivity.getHandlerRetour().post(new Runnable() {
                                public void run() {
                                    TelvarelActivity.telvarelActivity.afficherCloudSynchroEnCours();
                                }
                            });

                        if (msgObject instanceof CD_Categorie_trace_file ){
                            Cont_traces.reactualise();
                        }

                        if ( msgObject instanceof CD_Categorie_repere_file){
                            PoiCategoryListActivity.reactualise();
                        }
                            break;

                    case REQUETE_SERVICE_HIDE_CLOUD_ACTIVITY:

                        TelvarelActivity.telvarelActivity.getHandlerRetour().post(new Runnable() {
                            public void run() {
                                TelvarelActivity.telvarelActivity.cacherCloudSynchroEnCours();
                            }
                        });

                        // The migration ended is the one of the category stored by the last SHOW
                        // message.
                        if (msgObject instanceof CD_Categorie_trace_file){
                            ((CD_Categorie_trace_file) msgObject).finMigration();
                            Cont_traces.reactualise();
                        }

                        if ( msgObject instanceof CD_Categorie_repere_file ){
                            ((CD_Categorie_repere_file) msgObject).finMigration();
                            PoiCategoryListActivity.reactualise();
                        }

                        break;

                    case REQUETE_SERVICE_CLEAN_CLOUD:

                        if (isConnected()) {
                            // Keeps index 0, the newest root, and deletes each older root without
                            // asking for the trash to be emptied; the list must have been loaded
                            // by a ROOTAPP lookup.
                            for (int i = 1; i < telvarelRootDataFolders.size(); i++) {
                                deleteTheFolder(telvarelRootDataFolders.get(i).getId(),false);
                            }
                        }
                        break;

                    default:
                        break;
                }
            } catch ( Exception e ){
                logger.traceCloud("Erreur dans un message"+msg+" "+e);
            }finally {
                // Runs for every message, even a failed one, so the next message starts with no
                // current request and with the stop flag cleared.
                requeteCloudEnCours = -1;
                arreterSynchro = false;
            }

        }
    }

    /**
     * START_NOT_STICKY: the system does not recreate the service after killing it unless a new
     * start request arrives; the service is mainly used through binding.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.traceCloud("Cloud Received start id " + startId + ": " + intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.traceCloud("Cloud local_service_stopped");
    }

    /**
     * Clients talk to the service only through this Messenger, whose handler lives on the looper
     * thread.
     */
    @Override
    public IBinder onBind(Intent intent) {
        logger.traceCloud("Cloud onBind : "+intent+" "+Thread.currentThread().getName());
        if (mMessenger != null) {
            logger.traceCloud("onBing Messender not null");
            return mMessenger.getBinder();
        }
        logger.traceCloud("onBing Messender  null");
        return null;
    }


    /**
     * Prepares a looper and creates the handler and messenger on this thread, so every message is
     * handled here in arrival order. An exception that leaves Looper.loop is logged and ends the
     * thread, after which no more messages are processed.
     */
    class LooperThread extends Thread {
        public Handler mHandler;

        public void run() {
            Looper.prepare();
            logger.traceCloud("Cloud : run loop begin");
            // Creating the handler after Looper.prepare binds it to this thread's looper rather
            // than the main one.
            mHandler = new IncomingHandler();
            mMessenger = new Messenger(mHandler);
            logger.traceCloud("Cloud : messenger ready");

            try{
                Looper.loop();
            } catch (Exception e){
                logger.traceCloud("Erreur dans la boucle du service Cloud :"+e);
            }
        }
    }

    /**
     * On failure the previous token is kept and nothing is counted in the request totals.
     */
    void getStartPageToken(){

        try {
                startPageToken =  mService.changes().getStartPageToken().execute();
            } catch (IOException e) {
                logger.traceCloud("getStartPageToken : " + e);
        }
    }

    /**
     * Diagnostic: refreshes the token and logs the appDataFolder changes since the previously
     * fetched one; it needs a token fetched earlier, since startPageToken is read first.
     */
    void listChanges(){
        logger.traceCloud("==========================================================================");
        String oldToken = startPageToken.getStartPageToken() ;

        getStartPageToken();

        try {
                logger.traceCloud( "listChanges cloud token : " + oldToken + " " + startPageToken.getStartPageToken() + "local token : " + getSavedToken());
                // Only the first page of changes is read and logged.
                ChangeList changes = mService.changes().list(oldToken).setSpaces("appDataFolder").execute();
                for (Change change : changes.getChanges()) {
                    logger.traceCloud("========================= "+ change.toString());
                }

        } catch (IOException e) {
            logger.traceCloud("listChanges : " + e);
        }

    }

    void listTheFolder(CD_Categorie_trace_file g,String type){

        try {

            List<File> fl = getListTraces(g);
            for (File findFile : fl ) {
                logger.traceCloud(" --- " + findFile.getName() + " " + findFile.getId());
            }
        } catch (IOException e) {
            logger.traceCloud("listTheFolder : " + e);
        }
    }

    /**
     * Logs every folder directly under appDataFolder, 100 per page, following nextPageToken; any
     * error ends the paging.
     */
    void listAll(){
        String pageToken = null ;

        do {
            try {
                FileList result = mService.files().list()
                        .setQ("mimeType='application/vnd.google-apps.folder' and 'appDataFolder' in parents and trashed=false ")
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name, parents, version)")
                        .setPageSize(100)
                        .setPageToken(pageToken)
                        .execute();
                for (File findFile : result.getFiles()) {
                    logger.traceCloud(" --- " + findFile.getName() + " " + findFile.getId()+" "+findFile.getParents());
                }
                logger.traceCloud("---------------------------------------------------------------------");
                pageToken = result.getNextPageToken() ;
            } catch (Exception e) {
                logger.traceCloud("Error findByQuery folder " + e);
                pageToken = null ;
            }
        } while( pageToken != null);
    }

    /**
     * False before the root list is loaded, as well as when exactly one root exists.
     */
    boolean isRootFolderMultiple(){
        return telvarelRootDataFolders != null && telvarelRootDataFolders.size() > 1;

    }

    /**
     * Finds a root folder whose id starts with newId and returns null when none matches. It must
     * only be called after telvarelRootDataFolders has been loaded.
     */
    String getRootFolderId(String newId){
        for (File f : telvarelRootDataFolders ){
            // Prefix match: e.g. "abcd", the four characters shown by getRootFolderDates, selects
            // the first root in newest-first order whose id starts with "abcd".
            if ( f.getId().indexOf(newId) == 0){
                return f.getId();
            }
        }
        return null;
    }

    /**
     * Formats each root as "rank : long date - [first four id characters]", rank 0 being the
     * newest since the list is kept sorted that way.
     */
    String[] getRootFolderDates(){
        ArrayList<String> drs = new ArrayList<String>();

        if ( telvarelRootDataFolders != null && ! telvarelRootDataFolders.isEmpty()){
            int rang =0 ;
            for (File f : telvarelRootDataFolders ){
                drs.add(String.format("%d : %s - [%s]", rang++,  DateFormat.getDateInstance(DateFormat.LONG).format(new Date(f.getModifiedTime().getValue())), f.getId().substring(0,4)));
            }
        }
        return drs.toArray(new String[1]);

    }


    /**
     * Recherche les repertoires racine Telvarel_data du drive, du plus recent au plus ancien.
     * @return liste des repertoires racine
     * @throws Exception en cas de probleme d'acces au drive
     */
    List<File> getTelvarelDataFolder() throws Exception {
        FileList result;
        try {
            // One request without paging; the name filter is applied again after the call, so only
            // folders named exactly Telvarel_data are kept.
            result = mService.files().list()
                    .setQ("mimeType='application/vnd.google-apps.folder' and 'appDataFolder' in parents and trashed=false and name='Telvarel_data'")
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id, name, parents, version, modifiedTime)")
                    .execute();
        } catch (UserRecoverableAuthIOException e) {
            // The consent flow is started before rethrowing, so callers only need to abort the
            // current operation.
            logger.traceCloud("getTelvarelDataFolder 1 : " + e);
            requestDrivePermission(e.getIntent());
            throw e;
        } catch (GoogleAuthIOException e) {
            logger.traceCloud("getTelvarelDataFolder 1 : " + e);
            throw e;
        }catch (GoogleJsonResponseException e) {
            logger.traceCloud("getTelvarelDataFolder 2 : " + e);
            throw e;
        } catch (IllegalArgumentException e) {
            logger.traceCloud("Error getTelvarelDataFolder 3 " + e);
            throw e;
        }catch (Exception e) {
            logger.traceCloud("Error getTelvarelDataFolder 4 " + e);
            throw e;
        }

        if ( result != null ) {
            logger.traceCloud("getTelvarelDataFolder 5 : " + result.toString());
        } else {
            logger.traceCloud("getTelvarelDataFolder 6 : Pas de repertoires racine (Telvarel_data)");
        }

        List<File> fl = new ArrayList<File>();
        if ( result != null ){
            for (File f : result.getFiles()) {
                if ("Telvarel_data".equals(f.getName())) {
                    fl.add(f);
                }
            }
            // Sorts by modification time, newest first; e.g. times 300, 100, 200 end as 300, 200,
            // 100, so index 0 is the most recently modified root.
            Collections.sort(fl, new Comparator<File>(){
                public int compare(File f1, File f2)
                {
                    if (f2.getModifiedTime().getValue() < f1.getModifiedTime().getValue()) return -1;
                    if (f2.getModifiedTime().getValue() > f1.getModifiedTime().getValue()) return 1;

                    return 0;
                }
            }) ;
        }
        return fl;
    }


    /**
     * Check if the file exists
     * @param query query utilisé pour la recherche
     * @param f file that will be found
     * @return existing file if it exists else null
     */
    File findFileByQuery(String query,MyFile f){
        FileList result ;
        File fl =null;
        try {
            // The first match's id and version are copied into f; with no match f is left as it
            // was and null is returned. Errors other than consent requests are only logged, so a
            // failed query also returns null.
            result = mService.files().list()
                    .setQ(query)
                    .setFields("files(id, name, parents, version)")
                    .execute();
            nbRequetesDrive++;

                if (result.getFiles().size() > 0) {
                    fl = result.getFiles().get(0);
                    f.setDriveId( fl.getId() );
                    f.setVersion(fl.getVersion());
                }
        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("findFileByQuery " + query);
            requestDrivePermission(e.getIntent());
        } catch (Exception e) {
            logger.traceCloud("Error findByQuery folder " + e);
        }

        return fl;
    }

    /**
     * Check if the folder exists
     * @param query query utilisé pour la recherche
     * @param g folder that will be found
     * @return existing folder if it exists else if folder don't exist will return null folder
     */
    File findFolderByQuery(String query,MyFolder g) throws IOException {
        // Unlike findFileByQuery, it searches in the folder's own drive space and rethrows errors
        // other than consent requests, so findOrCreate can tell a missing folder from a failed
        // lookup.
        FileList result ;
        File fl =null;
        try {
            result = mService.files().list()
                    .setQ(query)
                    .setSpaces(g.getDriveSpace())
                    .setFields("files(id, name, parents, version)")
                    .execute();
            nbRequetesDrive++;

                // Recherche du repertoire
                if (result.getFiles().size() > 0) {
                    // Duplicate folders of the same name are only logged; the first one returned
                    // is adopted.
                    if (result.getFiles().size() > 1) {
                        logger.traceCloud("ALERTE DOUBLON REPERTOIRE PREDEFINIT : " + g.getTitle());
                    }
                    fl = result.getFiles().get(0);
                    g.setDriveFolderId( fl.getId() );
                    g.setDriveFile(fl);
                    g.setVersion(fl.getVersion());
                }
        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("findFolderByQuery " + query);
            requestDrivePermission(e.getIntent());
        } catch (Exception e) {
            logger.traceCloud("Error findByQuery folder " + e);
            throw e;
        }

        return fl;
    }


    /**
     * Check if the folder exists
     * @param g folder that will be found
     * @return existing folder if it exists else if folder don't exist will return null folder
     */
    File findFolderByDid(MyFolder g) throws Exception {
        // Looks the folder up by its stored Drive id and refreshes its version. A JSON error
        // response, such as not-found for an id from another account, yields null, which
        // findOrCreate reads as a changed drive; other errors are rethrown.
        File fl =null;
        try {
            fl = mService.files().get(g.getDriveFolderId())
                    .setFields("id, name, parents, version")
                    .execute();
            nbRequetesDrive++;

            g.setVersion(fl.getVersion());
            logger.traceCloud("findFolderByDid ok"+g.getDriveFolderId());
        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("findFolderByDid " + g.getDriveFolderId());
            requestDrivePermission(e.getIntent());
        } catch (GoogleJsonResponseException e) {
            logger.traceCloud("findFolderByDid " + e);
        } catch (Exception e) {
            logger.traceCloud("Error findByDid folder " + e+" "+g.getDriveFolderId());
            throw e;
        }

        return fl;
    }

    /**
     * find an existing folder in cloud or if it's necessary create it
     *
     * @param g will receive the Drive folder id
     * @return the Drive folder, or null
     */
    private File findOrCreate(MyFolder g) {
        File f = null ;
        String query = null ;
        try {
            // Default rank when several roots exist and no "#restore-data=N" command selects
            // another.
            int numRootFolder = 0 ;

                switch (g.getTypeFolder()) {
                    case ROOTAPP:
                        // Cleared first so that only a confirmed root on this Drive lets the child
                        // lookups be skipped.
                        bonDrive = false ;
                        try {
                            telvarelRootDataFolders = getTelvarelDataFolder();
                        } catch (UserRecoverableAuthIOException e) {
                            // Consent was already requested in getTelvarelDataFolder; the folder
                            // is not marked synchronised on this path.
                            return null;
                        } catch (GoogleJsonResponseException e) {
                        } catch (Exception e) {
                            // Any other failure stops the cloud and blanks the saved account, so
                            // debut finds no account next time.
                            logger.traceCloud("error find_or_create RootApp  can't connect to drive" + e);
                            fin();
                                    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(TelvarelApplication.getAppContext());
                                    SharedPreferences.Editor edit = p.edit();
                                    edit.putString(PREF_ACCOUNT_NAME, "");
                                    edit.apply();
                                    return null ;
                            }

                        if (telvarelRootDataFolders.size() > 1) {
                            for (File tf : telvarelRootDataFolders) {
                                logger.traceCloud("Folder :" + tf.getName() + " date creation " + tf.getModifiedTime().toString()+" id "+tf.getId());
                            }
                        }

                        // 0 roots: a new one is created; 1 root: the stored id is kept if Drive
                        // still finds it, else the root found is adopted; several: the root ranked
                        // by the command, default 0, is adopted.
                        switch (telvarelRootDataFolders.size()) {
                            case 0:

                                f = createFolderInCloud(g);
                                if (f == null) {
                                    logger.traceCloud("----------      PROBLEME INITIALISATION CLOUD APP  ---------------- ");
                                }

                                break;
                            case 1:
                                // A folder already in the cloud is checked by its stored id, which
                                // tells whether the ids saved locally still belong to this Drive.
                                if (g.isInCloud()) {
                                    f = findFolderByDid(g);
                                    if (f != null) {
                                        bonDrive = true ;
                                        logger.traceCloud("ON EST SUR LE MEME DRIVE, PAS BESOIN DE RECONFIGURER LES DID");
                                    } else {
                                        // The stored id is unknown on this Drive, so the folder
                                        // adopts the single root found and bonDrive stays false,
                                        // which makes the child lookups run.
                                        logger.traceCloud("LE DRIVE A CHANGE, IL FAUT RECONFIGURER LES DID");
                                        f = telvarelRootDataFolders.get(0);
                                        g.setDriveFolderId(f.getId());
                                        g.setDriveFile(f);
                                        g.setVersion(f.getVersion());
                                    }

                                } else {
                                    f = telvarelRootDataFolders.get(0);
                                    g.setDriveFolderId(f.getId());
                                    g.setDriveFile(f);
                                    g.setVersion(f.getVersion());
                                }
                                break;
                            default:
                                //                           sélection du bon root folder
                                List<String> ids = new ArrayList() ;
                                try {
                                    // e.g. CLOUD_COMMAND "#restore-data=1" with three roots
                                    // selects the second newest; the prefix is compared ignoring
                                    // case, and a missing or malformed command leaves 0.
                                    String[] se = SettingsRepository.get(StringSetting.CLOUD_COMMAND).split("=");
                                    if ("#restore-data".equalsIgnoreCase(se[0])) {
                                        numRootFolder = Integer.parseInt(se[1]);
                                    }
                                } catch (Exception e) {
                                }

                                logger.traceCloud("numRootFolder : "+numRootFolder);

                                // An out-of-range rank yields null and leaves g unchanged.
                                if (numRootFolder >= 0 && numRootFolder < telvarelRootDataFolders.size()) {
                                    f = telvarelRootDataFolders.get(numRootFolder);
                                    if ( ! f.getId().equals(g.getDriveFolderId())){
                                        g.setDriveFolderId(f.getId());
                                        g.setDriveFile(f);
                                        g.setVersion(f.getVersion());
                                        logger.traceCloud("CAS DE ROOT MULTIPLE AVEC CHANGEMENT DE ROOT, IL FAUT RECONFIGURER LES DID");
                                    } else {
                                        logger.traceCloud("CAS DE ROOT MULTIPLE SANS CHANGEMENT, PAS BESOIN DE RECONFIGURER LES DID");
                                        bonDrive = true ;
                                    }

                                } else {
                                    f = null;
                                }
                        }
                        break;


                    case ROOTPUBLIC:

                        // The public root is searched by name alone and created if absent; when
                        // bonDrive is set the lookup is skipped and null is returned.
                        if ( ! bonDrive ) {
                            query = "mimeType='application/vnd.google-apps.folder'  and name='" + g.getTitle() + "'";
                            try {
                                f = findFolderByQuery(query, g);
                                if (f == null) {
                                    f = createFolderInCloud(g);
                                }
                            } catch (IOException e) {
                                logger.traceCloud("----------      PROBLEME INITIALISATION CLOUD ROOTPUBLIC  ---------------- ");
                            }
                        } else {
                            f = null ;
                        }
                        break;


                    case IPHIGENIEAPP:
                    case IPHIGENIEPUBLIC:

                        if ( ! bonDrive ) {
                            // Searched by name under the parent's Drive id, so the parent must
                            // have been resolved first.
                            query = String.format("mimeType='application/vnd.google-apps.folder' and '%s' in parents and trashed=false and name='%s'", g.getParent().getDriveFolderId(), g.getTitle());
                            try {
                                f = findFolderByQuery(query, g);
                                if (f == null) {
                                    f = createFolderInCloud(g);
                                }
                            } catch (IOException e) {
                                logger.traceCloud("----------      PROBLEME INITIALISATION CLOUD ROOTPUBLIC  ---------------- ");
                            }
                        }else {
                            f = null ;
                        }
                        break;

                    default:

                        // Other folder types: a folder already in the cloud is checked by its
                        // stored id, otherwise it is created.
                        if (g.isInCloud()) {
                            f = findFolderByDid(g);
                        } else {
                            f = createFolderInCloud(g);
                        }
                        break;
                }

                logger.traceCloud("doInBackground query : " + query);

                // Every path that reaches this line marks the folder synchronised, including those
                // that left f null.
                g.setEtatSynchro( MyFolder.EtatSynchro.SYNCHRONISE );

                logger.traceCloud("find_or_create folder -> " + f);
        }  catch (Exception e) {
            logger.traceCloud("error find_or_create  " + e);
            e.printStackTrace();
            // Any unexpected error stops the cloud.
            fin();
        }

        return f;
    }

    /**
     * Downloads the three files of a track: each is found by its name fragment (.meta, .poi, .mnt)
     * under the container, which also stores its Drive id and version, then loaded from the cloud
     * and saved locally, in that order.
     */
    void chargerLesFichiersDeLaTrace(CD_Trace_file trace){


        findFileByQuery( String.format("'%s' in parents and trashed=false and name contains '.meta'",trace.theTraceContainer.getDriveFolderId()), trace.theMetaFile);
        trace.theMetaFile.loadContentCloud();
        trace.theMetaFile.saveLocal();

        findFileByQuery( String.format("'%s' in parents and trashed=false and name contains '.poi'",trace.theTraceContainer.getDriveFolderId()), trace.thePointsFile);
        trace.thePointsFile.loadContentCloud();
        trace.thePointsFile.saveLocal();

        findFileByQuery( String.format("'%s' in parents and trashed=false and name contains '.mnt'",trace.theTraceContainer.getDriveFolderId()), trace.thePointsMNTFile);
        trace.thePointsMNTFile.loadContentCloud();
        trace.thePointsMNTFile.saveLocal();
    }

    /**
     * Uploads a track: the container folder is created first because createFile uses the parent's
     * Drive id set by createFolderInCloud.
     */
    void uploadDesFichiersDeLaTrace(CD_Trace_file trace){

        createFolderInCloud(trace.theTraceContainer);
        createFile(trace.theMetaFile);
        trace.logInfos("6");
        createFile(trace.thePointsFile);
        trace.logInfos("7");
        createFile(trace.thePointsMNTFile);
        trace.logInfos("8");

    }
    /**
     * Create a new folder
     * @param g : the folder
     * @return Returns the created folder, or null
     */
    File createFolderInCloud(MyFolder g){

        File f = null;
        try {
            File fileMr = new File();
            fileMr.setName(g.getTitle());
            // Parent choice: the parent's Drive id when there is a parent; appDataFolder for a
            // private root; none for a public root, which places it in the root of the user's
            // visible Drive.
            if (g.getParent() != null) {
                fileMr.setParents(Collections.singletonList(g.getParent().getDriveFolderId()));
            }else {
                if ( ! g.isPublic() ){
                    fileMr.setParents(Collections.singletonList("appDataFolder"));
                }
            }
            fileMr.setMimeType("application/vnd.google-apps.folder");

            // Group identity, picto, type, perso flag and drive space travel with the folder as
            // Drive properties, and the restore listings request the properties field so they can
            // be read back.
            Map<String, String> appProperties = new HashMap<>();
            appProperties.put("title", g.getTitle());
            appProperties.put("id", g.getId());
            appProperties.put("codePicto", PaletteCouleur.getInstance().codePictoToFormatExterne(g.getCodePicto()));
            appProperties.put("typeFolder", g.getTypeFolder().toString());
            appProperties.put("categoriePerso", g.getCategoriePerso() ? "true" : "false" );
            appProperties.put("driveSpace", g.getDriveSpace());

            fileMr.setProperties(appProperties);

            f = mService.files().create(fileMr)
                    .setFields("id, name, version")
                    .execute();

            // On success the id and version come from the response and the state becomes
            // SYNCHRONISE; on failure the folder keeps its previous state, so a later restore pass
            // retries it through case 3 or 4.
            nbRequetesDrive++;


            // sauvegarde l'id du folder
            g.setDriveFolderId(f.getId());
            g.setDriveFile(f);
            g.setEtatSynchro( MyFolder.EtatSynchro.SYNCHRONISE );
            g.setVersion(f.getVersion());

            g.majMetadonnées(true, "createFolderInCloud");

            logger.traceCloud("Create Folder ok,  nom : " + f.getName());

            // The token is saved after the write so this app's own change does not make isUnSync
            // report a difference.
            saveCurrentToken() ;
        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("createFolderInCloud " + g.getDriveFolderId());
            requestDrivePermission(e.getIntent());
        } catch (Exception e) {
            logger.traceCloud("Error create folder " + e);
            e.printStackTrace();
        }

        return f;
    }

    /**
     * Update the name and properties of a folder in the cloud
     * @param g : the folder
     * @return the updated folder, or null
     */
    File updateFolderInCloud(MyFolder g) {
        File f = null;

        try {
            File fileMr = new File();
            fileMr.setName(g.getTitle());

            Map<String, String> appProperties = new HashMap<>();
            appProperties.put("title", g.getTitle());
            appProperties.put("id", g.getId());
            appProperties.put("codePicto", PaletteCouleur.getInstance().codePictoToFormatExterne( g.getCodePicto() ));
            appProperties.put("typeFolder", g.getTypeFolder().toString() );
            appProperties.put("categoriePerso", g.getCategoriePerso() ? "true" : "false" );
            appProperties.put("driveSpace", g.getDriveSpace() );

            fileMr.setProperties(appProperties);


            // Only name and properties are sent; parents and content are not touched, and the
            // returned version replaces the local one.
            f = mService.files().update(g.getDriveFolderId(), fileMr)
                    .setFields("id, name, version")
                    .execute();

            nbRequetesDrive++;

            g.setEtatSynchro( MyFolder.EtatSynchro.SYNCHRONISE );
            g.setVersion(f.getVersion());

            g.majMetadonnées(true, "updateFolderInCloud");

            saveCurrentToken() ;

            logger.traceCloud("Updated Folder, nom : " + f.getName());
        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("updateFolderInCloud " + g.getDriveFolderId());
            requestDrivePermission(e.getIntent());
        } catch (Exception e	) {
            logger.traceCloud("Error update Folder : " + e);
            // Any failure is taken as the group no longer existing on Drive: the user is warned
            // and the Drive id is cleared, so a later pass with the group not synchronised
            // recreates it through case 4.
            MessageUsagerKt.warningUsager(TelvarelApplication.getInstance().getCurrentActivity(), g.getTitle() + TelvarelApplication.getAppContext().getString(R.string.group_cloud_inexistant));
            g.setDriveFolderId("");
        }
        return f;
    }


    /**
     * Point-group restore: lists the child folders of g, merges each with the local perso group of
     * the same Drive id when restore is set, then handles the local groups no cloud folder
     * matched. It resets the request counter first.
     */
    void getFoldersAndRestore(MyFolder g, boolean restore, boolean newdrive) {

        nbRequetesDrive = 0 ;
        List<CD_Categorie_repere_file> groupesRestaures = new ArrayList<CD_Categorie_repere_file>();
        // Nothing is done until the parent folder has a Drive id.
        if ( g.getDriveFolderId() != null){
            String query = String.format("mimeType='application/vnd.google-apps.folder' and '%s' in parents and trashed=false", g.getDriveFolderId());
            logger.traceCloud("getFoldersAndRestore : "+query);
            try {
                FileList result = mService.files().list()
                        .setQ(query)
                        .setSpaces(g.getDriveSpace())
                        .setFields("files(id, name, parents, properties,version )")
                        .execute();
                nbRequetesDrive++;
                List<CD_Categorie_repere_file> gperso = DatabaseManagerCloud.getInstance().getCategorieReperePerso();


                // Guard: an empty listing while local perso groups exist and this is not a new
                // drive stops the pass, so case 1 below does not delete every local group.
                if ( ! newdrive && gperso.size() > 0 &&  result.getFiles().size() == 0) {
                    Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Le drive est vide, c'est suspect, il vaut mieux attendre", Toast.LENGTH_SHORT).show();
                    logger.traceCloud("Le drive est vide, c'est suspect, il vaut mieux attendre");
                    return;
                }

                for (File f : result.getFiles() ) {
                    if (arreterSynchro) break;

                    logger.traceCloud("title=" + f.getDescription() + " id=" + f.getName() + "did " + f.getId()+" properties="+f.getProperties());

                    // A provisional folder is built from the Drive file and its properties to be
                    // matched against local groups.
                    CD_Categorie_repere_file c = new CD_Categorie_repere_file( new MyFolder( f,"G_repere_provisoire") ) ;

                    // mergeReperes removes each matched group from gperso, so after this loop
                    // gperso holds only local groups without a cloud folder when restore is set.
                    if (restore && mergeReperes(c,gperso)) {
                        groupesRestaures.add(c);
                    }
                }

                logger.traceCloud("getFoldersAndRestore traitement des groupes locaux non dans le cloud : "+gperso );

                // Each remaining local group falls in one of four cases, based on its sync state
                // and whether its Drive id is longer than 5 characters.
                for (CD_Categorie_repere_file c: gperso ) {
                    if (arreterSynchro) break;

                    // Synchronised with an id: it was deleted from the cloud, so it is deleted
                    // locally (1); synchronised without a real id: a local-only group, kept (2);
                    // not synchronised with an id: an unfinished update, resent (3); not
                    // synchronised without one: an unfinished creation, redone (4).
                    if ( c.theFolder.getEtatSynchro()==MyFolder.EtatSynchro.SYNCHRONISE) {
                        if ( c.theFolder.getDriveFolderId().length() > 5){
                            logger.traceCloud("cas 1 : SYNCHRONE et did ["+c.theFolder.getTitle()+"] => on supprime le groupe");
                            magasin.deleteGroupeReperesLocaux(c, true);
                        } else {
                            logger.traceCloud("cas 2 : SYNCHRONE et did inexistant ["+c.theFolder.getTitle()+"] c'est un groupe local, il est conservé");
                        }

                    } else {
                        if ( c.theFolder.getDriveFolderId().length() > 5) {
                            logger.traceCloud("cas 3 : NONSYNCHRONE et did [" + c.theFolder.getTitle() + "] => le groupe existe déja c'est une mise à jour non terminée, on recommence");
                            updateFolderInCloud(c.theFolder);
                        } else {
                            logger.traceCloud("cas 4 : NONSYNCHRONE et did [" + c.theFolder.getTitle() + "] => le groupe n'existe pas c'est une creation non terminée, on recommence");
                            createFolderInCloud(c.theFolder);
                        }
                    }
                }

            }catch (UserRecoverableAuthIOException e) {
                logger.traceCloud("getFoldersAndRestore " + g.getDriveFolderId());
                requestDrivePermission(e.getIntent());
            }catch (Exception e) {
                logger.traceCloud("Error get Folders : " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Track-group counterpart of getFoldersAndRestore, with the same empty-drive guard and four
     * cases; it does not reset the request counter, and adds it to the total only when it ends
     * without the early return.
     */
    void getFoldersTracesAndRestore(MyFolder g, boolean restore, boolean newdrive) {

        List<CD_Categorie_trace_file> groupesRestaures = new ArrayList<CD_Categorie_trace_file>();

        if ( g.getDriveFolderId() != null) {
            String query = String.format("mimeType='application/vnd.google-apps.folder' and '%s' in parents and trashed=false", g.getDriveFolderId());
            logger.traceCloud("getFoldersAndRestore : " + query);

            try {
                FileList result = mService.files().list()
                        .setQ(query)
                        .setSpaces(g.getDriveSpace())
                        .setFields("files(id, name, parents, properties,version )")
                        .execute();
                nbRequetesDrive++;

                    List<CD_Categorie_trace_file> gperso = DatabaseManagerCloud.getInstance().getCategorieTracePerso();
                    logger.traceCloud("getCategorieTracePerso : "+gperso);

                    // Same guard as for point groups: an empty cloud listing must not lead to
                    // deleting every local synchronised track group.
                    if (! newdrive && gperso.size() > 0 && result.getFiles().size() == 0) {
                        Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Le drive est vide, c'est suspect, il vaut mieux attendre", Toast.LENGTH_SHORT).show();
                        logger.traceCloud("Le drive est vide, c'est suspect, il vaut mieux attendre");
                        return;
                    }

                    for (File f : result.getFiles()) {
                        if (arreterSynchro) break;

                        logger.traceCloud("title=" + f.getDescription() + " id=" + f.getName() + "did " + f.getId()+" properties="+f.getProperties());
                        CD_Categorie_trace_file c = new CD_Categorie_trace_file( new MyFolder( f,"G_trace_provisoire") ) ;

                        // mergeTraces removes each matched group from gperso and returns true for
                        // groups created locally from the cloud.
                        if (restore && mergeTraces(c, gperso)) {
                            groupesRestaures.add(c);
                        }
                    }

                    logger.traceCloud("getFoldersTracesAndRestore traitement des groupes locaux non dans le cloud : "+gperso);
                    // Same four cases as for point groups, applied to track groups left in gperso.
                    for (CD_Categorie_trace_file c : gperso) {
                        if (arreterSynchro) break;

                        if (c.theFolder.getEtatSynchro() == MyFolder.EtatSynchro.SYNCHRONISE) {
                            if (c.theFolder.getDriveFolderId().length() > 5) {
                                logger.traceCloud("cas 1 : SYNCHRONE et did [" + c.theFolder.getTitle() + "] => on supprime le groupe ");
                                magasin.deleteGroupeTracesLocaux(c, true);
                            } else {
                                logger.traceCloud("cas 2 : SYNCHRONE et did inexistant [" + c.theFolder.getTitle() + "] c'est un groupe local, il est conservé ");
                            }
                        } else {
                            if (c.theFolder.getDriveFolderId().length() > 5) {
                                logger.traceCloud("cas 3 : NONSYNCHRONE et did [" + c.theFolder.getTitle() + "] => le groupe existe déja c'est une mise à jour non terminée, on recommence ");
                                updateFolderInCloud(c.theFolder);
                            } else {
                                logger.traceCloud("cas 4 : NONSYNCHRONE et non did [" + c.theFolder.getTitle() + "] => le groupe n'existe pas c'est une creation non terminée, on recommence ");
                                createFolderInCloud(c.theFolder);
                            }
                        }
                    }
            }catch (UserRecoverableAuthIOException e) {
                logger.traceCloud("getFoldersTracesAndRestore " + g.getDriveFolderId());
                requestDrivePermission(e.getIntent());
            }catch (Exception e) {
                logger.traceCloud("Error get Folders : " + e);
                e.printStackTrace();
            }
        }
        // The pass's count is folded into the total here, which is why getNbTotalRequetesDrive
        // also adds the running count.
        nbTotalRequetesDrive += nbRequetesDrive ;
        logger.traceCloud("NOMBRE DE REQUETE DRIVE : " + nbRequetesDrive+" TOTAL REQUETE : "+nbTotalRequetesDrive);
    }


    /**
     * Create a new file
     *
     * @param mf : the MyFile to create
     */
    void createFile(MyFile mf) {
        // The Drive name is the local file id, the parent is the parent's Drive id, and the local
        // file is uploaded as octet-stream; the parent must already be in the cloud.
        File f = new File();
        f.setName(mf.getId());
        f.setParents(Collections.singletonList(mf.parent.getDriveFolderId()));
        FileContent mediaContent = new FileContent("application/octet-stream", mf.getTheFile());

        logger.traceCloud("createFile parent : "+ mf.parent.getDriveFolderId() +" data size : "+mf.getTheFile().length()+" name "+mf.getTheFile().getAbsolutePath());

            try {
                File fo = mService.files().create(f, mediaContent).setFields("id, parents, version").execute();

                nbRequetesDrive++;

                // After the upload the local content is reloaded and the new Drive id, version and
                // SYNCHRONISE state are stored before the token is saved.
                mf.loadContentLocal() ;
                mf.setDriveId(fo.getId());
                mf.setVersion(fo.getVersion());
                mf.setEtatSynchro(MyFolder.EtatSynchro.SYNCHRONISE);

                // parents is among the requested fields, so this log can read the first parent.
                logger.debug("createFile "+ mf.getDriveId()+" "+fo.getParents().get(0));

                logger.traceCloud("createFile " + mf.getId());

                saveCurrentToken() ;

                mf.supprimerLeDoublon(false);

            } catch (UserRecoverableAuthIOException e) {
                logger.traceCloud("createFile " + mf.getId());
                requestDrivePermission(e.getIntent());
            } catch (Exception e) {
                logger.traceCloud(e.toString());
            }
    }

    /**
     * Update the content of a file.
     * @param mf the file
     */
    void updateFile(MyFile mf){

        File f = new File();
        f.setName(mf.getId());
        FileContent mediaContent = new FileContent("application/octet-stream", mf.getTheFile());

        try {
            // Replaces the content and name of the file with the stored Drive id; the returned
            // version replaces the local one so the next merge compares against it.
            File fo = mService.files().update(mf.getDriveId(), f, mediaContent).setFields("id, version").execute();
            nbRequetesDrive++;

            mf.loadContentLocal();
            mf.setVersion(fo.getVersion());
            mf.setEtatSynchro( MyFolder.EtatSynchro.SYNCHRONISE );

            logger.traceCloud("update "+mf.getId());
            saveCurrentToken();

        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("updateFile " + mf.getId());
            requestDrivePermission(e.getIntent());
        } catch (Exception e) {
            logger.traceCloud(e.toString());
        }


    }

    /**
     * Delete permanently a file
     *
     * @param  did: Id of the file to delete.
     */

    void deleteTheFile(String did){
        try {

            // The delete is permanent; it does not go through the Drive trash.
            mService.files().delete(did).execute();
            nbRequetesDrive++;
            mService.files().emptyTrash();
            nbRequetesDrive++;

            // Saved after the delete so this app's own change does not make isUnSync report a
            // difference.
            saveCurrentToken();
            logger.traceCloud("delete the file "+did);

        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("deleteTheFile " + did);
            requestDrivePermission(e.getIntent());
        } catch (Exception e) {
            logger.traceCloud(e.toString());
        }
    }



    /**
     * Delete permanently a folder
     *
     * @param  did: Id of the file to delete.
     */
    void deleteTheFolder(String did,boolean vider){
        try {
            // The folder is deleted permanently by id, together with what it contains.
            mService.files().delete(did).execute();
            nbRequetesDrive++;
            if ( vider ) {
                mService.files().emptyTrash();
            }
            nbRequetesDrive++;

            logger.traceCloud("delete the folder "+did);

            // The token is saved last, only when the delete went through.
            saveCurrentToken() ;

        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("deleteTheFolder " + did);
            requestDrivePermission(e.getIntent());
        } catch (Exception e) {
            logger.traceCloud(e.toString());
        }
    }

    /**
     * Deletes every folder with exactly this name that the query returns, not only the first,
     * whatever its parent.
     */
    void deleteTheFolderByName(String folderName,boolean vider) {

    String queryy = "mimeType='application/vnd.google-apps.folder'  and name='"+folderName+"'";

    logger.traceCloud("deleteTheFolderByName "+folderName);

        try {
            FileList result = mService.files().list()
                    .setQ(queryy)
                    .setFields("files(id, name, parents, version)")
                    .execute();
            nbRequetesDrive++;

            if (result.getFiles().size() > 0) {
                // Each deleted folder counts two requests in nbRequetesDrive, as in
                // deleteTheFolder.
                for (File g : result.getFiles() ) {

                    logger.traceCloud("deleteTheFolderByName "+g.getId());
                    mService.files().delete(g.getId()).execute();
                    nbRequetesDrive++;
                    if ( vider ) {
                        mService.files().emptyTrash();
                    }
                    nbRequetesDrive++;
                }
            }
        } catch (UserRecoverableAuthIOException e) {
            logger.traceCloud("deleteTheFolderByName " + folderName);
            requestDrivePermission(e.getIntent());
        } catch (Exception e) {
            logger.traceCloud("deleteTheFolderByName "+ e);
        }
    }

    /**
     * Linear search by Drive folder id; returns the first match or null, and did must not be null.
     */
    CD_Categorie_repere_file  rechecherGroupePerso(String did, List<CD_Categorie_repere_file> gperso){

        CD_Categorie_repere_file toReturn = null;

        for (CD_Categorie_repere_file grp : gperso) {
            if (did.equals(grp.theFolder.getDriveFolderId())) {
                toReturn =  grp;
                break;
            }
        }
        return toReturn;
    }

     /**
      * Same search over local track groups.
      */
     CD_Categorie_trace_file  rechecherGroupePersoTrace(String did, List<CD_Categorie_trace_file> gperso){

        CD_Categorie_trace_file toReturn = null;

        for (CD_Categorie_trace_file grp : gperso) {
            if (did.equals(grp.theFolder.getDriveFolderId())) {
                toReturn =  grp;
                break;
            }
        }
        return toReturn;
    }

    /**
     * on a trouve un groupe de points sur le cloud,on va chercher le même en local et le synchroniser
     *
     * @param c le groupe de points remote
     * @param gperso liste de groupes perso en local
     * @return true si le groupe n'existait pas en local et a été créé
     */
    boolean mergeReperes(CD_Categorie_repere_file c, List<CD_Categorie_repere_file> gperso) {

        Map<String, File> cloudFilesById = new HashMap<String, File>();
        Map<String, CD_Repere_file> localReperesById = new HashMap<String, CD_Repere_file>();

        // The cloud group is matched to a local one only by Drive folder id, never by title.
        CD_Categorie_repere_file g =  rechecherGroupePerso( c.theFolder.getDriveFolderId() ,gperso);

        if (g != null) {

            // Removed from gperso so the caller's pass over local-only groups skips it.
            gperso.remove(g);

            logger.traceCloud("le groupe existe on fait une fusion");

            // The group's metadata follow the higher version: e.g. local 3 and cloud 5 copy the
            // cloud data into the local folder, local 6 and cloud 5 push the local data, equal
            // versions do nothing.
            if (g.getVersion() < c.theFolder.getVersion()) {
                logger.traceCloud("la version du cloud est plus recente : "+c.theFolder.getVersion()+" > "+g.getVersion());
                g.theFolder.update(c.theFolder);
            } else if (g.getVersion() > c.theFolder.getVersion()) {
                updateFolderInCloud(g.theFolder);
            }

            //Charger la version en ligne du groupe modele de repere
            List<File> fl = getListFile(c, ".modelerepere");


            //Charger la version locale de ce groupe modele de repere
            for (CD_Repere cdrl : g.getList()) {
                CD_Repere_file crf = (CD_Repere_file) cdrl;
                // Points already in the cloud are keyed by Drive id, unsent points by their local
                // id, so unsent points reach the not-in-cloud branch unless that id equals a cloud
                // file id.
                localReperesById.put(crf.getMyFile().isInCloud() ? crf.getMyFile().getDriveId() : crf.getMyFile().getId(), crf);
            }

            for (File f : fl) {
                cloudFilesById.put(f.getId(), f);
            }

            logger.traceCloud("reperes dans le cloud : " + cloudFilesById);

            //Boucle sur les reperes locaux de ce groupe
            for (String did : localReperesById.keySet()) {
                if (arreterSynchro) break;

                try {
                    // Point on both sides: e.g. local 4 and cloud 6 save the cloud content locally
                    // with version 6; local 7 and cloud 6 push the local file with updateFile;
                    // equal versions do nothing. A non-numeric local version throws and is logged.
                    if (cloudFilesById.containsKey(did)) {

                        //cas 2 : mêmes c.id, dans le cloud et en local , mais version différente
                        MyFile mf = localReperesById.get(did).getMyFile();
                        int versionLoc = Integer.parseInt(mf.getVersion());
                        int versionCloud = cloudFilesById.get(did).getVersion().intValue();
                        if (versionCloud > versionLoc) {
                            logger.traceCloud("la version cloud l'emporte" + " [" + mf.getId() + "] " + versionCloud + " > " + versionLoc);
                            localReperesById.get(did).getMyFile().saveLocal(did, cloudFilesById.get(did).getVersion(), false);
                        } else if (versionCloud < versionLoc) {
                            logger.traceCloud("la version locale l'emporte" + " [" + mf.getId() + "]  " + versionCloud + " < " + versionLoc);
                            updateFile(localReperesById.get(did).getMyFile());
                        } else {
                            logger.traceCloud("les versions sont les memes" + " [" + mf.getId() + "]");
                        }
                        // Removing the key leaves cloudFilesById holding only cloud files that
                        // have no local point.
                        cloudFilesById.remove(did);
                    } else {

                        // Synchronised but absent from the cloud means deleted elsewhere, so it is
                        // removed locally; not synchronised means never uploaded, so it is
                        // created.
                        if (localReperesById.get(did).getMyFile().getEtatSynchro() == MyFolder.EtatSynchro.SYNCHRONISE) {

                            Repere_pos p = localReperesById.get(did).getReperePos();
                            logger.traceCloud("en local SYNCHRONISE mais pas dans le cloud : supprimer le local " + localReperesById.get(did).getMyFile().getId());
                            if (p != null) {
                                magasin.supprime_repere(p);
                            }
                        } else {
                            logger.traceCloud("en local NONSYNCHRONISE mais pas dans le cloud : synchroniser le cloud");
                            createFile(localReperesById.get(did).getMyFile());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.traceCloud("Synchronisation d'un groupe de reperes " + " cas 2-3-4 : " + e);
                }

            }
            // boucle sur les cloudFiles restants
            List<CD_Repere_file> nouveauxReperes = new ArrayList<CD_Repere_file>();
            for (Map.Entry<String, File> fid : cloudFilesById.entrySet()) {
                if (arreterSynchro) break;

                logger.traceCloud("fichier dans le cloud mais pas en local : creation [" + fid.getKey() + "]");

                // Cloud files whose id is found in the local trash of points are deleted from
                // Drive instead of being recreated, which completes a local deletion that had not
                // reached the Drive.
                try {
                    // la corbeille
                    if (magasin.trouveDansLaCorbeilleReperes(fid.getKey())) {
                        deleteTheFile(fid.getKey());
                    } else {
                        nouveauxReperes.add(new CD_Repere_file(fid.getValue(), g));
                    }
                } catch (Exception e) {
                    logger.traceCloud("Synchronisation d'un groupe de reperes" + " cas 1 : " + e);
                }

            }

            return false;

        } else  {

            // Unknown group: it gets a fresh local id "GRepere_" plus nouveauIdGroupeRepere(), is
            // built locally and is filled with its points from the Drive; true tells the caller it
            // was created.
            String new_code_groupe = "GRepere_" + CD_Categorie_repere_file.nouveauIdGroupeRepere();
            logger.traceCloud("le groupe n'existe pas on le crée en local : [" + new_code_groupe + "]");
            c.setId(new_code_groupe);
            c.theFolder.buildInLocal();
            chargerLesReperesDuGroupe(c);
            return true;
        }

    }

    /**
     * on a trouve un groupe de traces sur le cloud,on va chercher le même en local et le synchroniser
     *
     * @param c le groupe de traces remote
     * @param gperso liste de groupe de traces locales
     * @return true si le groupe n'existait pas en local et a été créé
     */

    boolean mergeTraces(CD_Categorie_trace_file c, List<CD_Categorie_trace_file> gperso) {

        Map<String, File> cloudFilesById = new HashMap<String, File>();
        Map<String, CD_Trace_file> localTracesById = new HashMap<String, CD_Trace_file>();

        // Matched by Drive folder id, as for point groups; newGroup stays true only when no local
        // group matches.
        CD_Categorie_trace_file g =  rechecherGroupePersoTrace( c.theFolder.getDriveFolderId() ,gperso);
        boolean newGroup = true;

        if (g != null) {

            gperso.remove(g);

            newGroup = false;
            logger.traceCloud("le groupe existe on fait une fusion");

            // The higher version wins as for point groups, except that the local group is
            // refreshed with refresh instead of update.
            if (g.getVersion() < c.theFolder.getVersion()) {
                logger.traceCloud("la version du cloud est plus recente : "+c.theFolder.getVersion()+" > "+g.getVersion());
                g.refresh(c.theFolder);
            } else if (g.getVersion() > c.theFolder.getVersion()) {
                updateFolderInCloud(g.theFolder);
            }

            try {

                //Charger la version cloud du groupe a synchroniser
                List<File> fl = getListTraces( c );

                // charger la version locale de groupe synchronisé
                List<CD_Trace> localTracesToSync = g.getList();

                for (CD_Trace cdtfl : localTracesToSync) {
                    // Local tracks are keyed by their container's Drive id.
                    localTracesById.put(((CD_Trace_file) cdtfl).theTraceContainer.getDriveFolderId(), (CD_Trace_file) cdtfl);
                }
                for (File f : fl) {
                    cloudFilesById.put(f.getId(), f);
                }


                // Iterates the local list rather than the map, so each local track is handled once
                // even if two share a container id.
                for (CD_Trace r : localTracesToSync) {

                    if (arreterSynchro) break;

                    String tid = (( CD_Trace_file ) r).theTraceContainer.getDriveFolderId();

                    try {
                        // A track counts as present in the cloud only when its container id is
                        // longer than 10 characters and listed; e.g. a null, empty or short id
                        // goes to synchroniserTraceCas2_3.
                        if ( ! (tid == null ) && tid.length() > 10 && cloudFilesById.containsKey(tid)) {
                            synchroniserTraceCas3_4(tid, cloudFilesById.get(tid), (CD_Trace_file) r);
                            cloudFilesById.remove(tid);
                        } else {
                            synchroniserTraceCas2_3((CD_Trace_file) r, g);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.traceCloud("Synchronisation d'un groupe de trace" + " cas 2-3-4 : " + e);
                    }
                }

                // boucle sur les dossiers du cloud qui n'ont pas d'autres homonmes dans la liste locale
                for (Map.Entry<String, File> fid : cloudFilesById.entrySet()) {
                    if (arreterSynchro) break;

                    try {
                        // Remaining cloud containers have no local track, so a local track is
                        // built from each container's three files.
                        logger.traceCloud("fichier dans le cloud mais pas en local : creation " + fid.getKey());
                        synchroniserTraceCas1(fid.getValue().getId(), fid.getValue(), g);
                    } catch (Exception e) {
                        logger.traceCloud("Synchronisation d'un groupe de trace" + " cas 1 : " + e);
                    }

                }
            } catch (Exception e) {
                // A failure while listing the group's tracks abandons the merge of this group;
                // already handled tracks keep their changes.
                logger.traceCloud("Probleme de connexion pendant la synchronisation traces: " + e);
            }
        }else {
            // Unknown group: given a fresh local id "GTrace_" plus nouveauIdGroupeTrace(), built
            // locally, and each cloud track is created locally through getListCDTraces.
            String new_code_groupe = "GTrace_" + CD_Categorie_trace_file.nouveauIdGroupeTrace();
            logger.traceCloud("le groupe n'existe pas on le crée en local : " + new_code_groupe );
            c.setId(new_code_groupe);
            c.theFolder.buildInLocal();
            getListCDTraces( c);
        }
        return newGroup ;
    }


    /**
     * Decides which side wins for one track file. The local side wins or ties only when the cloud
     * version is not higher and the Drive ids agree, or the local Drive id is the literal "1234";
     * otherwise the cloud file is saved locally with the cloud id and version. e.g. cloud 5, local
     * 7, same id: upload; cloud 5, local 5, different id: the cloud copy replaces the local one.
     */
    void synchroniserFichierCas3_4(File dr, MyFile r){
        int localVersion = Integer.parseInt(r.getVersion());
        int cloudVersion = dr.getVersion().intValue();
        logger.debug( "did cloud "+dr.getId()+" did local "+r.getDriveId());

        if ( cloudVersion <= localVersion && ("1234".equals( r.getDriveId() ) || dr.getId().equals(r.getDriveId() ) )) {

            if (cloudVersion < localVersion) {
                logger.traceCloud("la version locale l'emporte " + dr.getName() + " version cloud " + cloudVersion + " version locale " + localVersion);
                updateFile(r);
            } else {
                logger.traceCloud("les versions sont les memes " + dr.getName() + " version cloud " + cloudVersion + " version locale " + localVersion);
            }
        } else {
            logger.traceCloud("la version cloud l'emporte "+ dr.getName()+" version cloud "+cloudVersion+" version locale "+localVersion);
            // Reaching here with a cloud version not higher means the ids differ, a case logged
            // apart before the cloud copy is taken.
            if (cloudVersion <= localVersion){
                logger.trace("Correction trace did differents : "+dr.getName());
            }
            r.saveLocal(dr.getId(),dr.getVersion(),false);
        }
    }

    /**
     * Track present on both sides. A container that does not hold exactly three files is emptied
     * file by file and refilled from the local track; e.g. four files give four deletions and
     * three uploads. Otherwise each of .meta, .poi and .mnt is matched by name fragment and
     * compared, and a missing one is uploaded.
     */
    void synchroniserTraceCas3_4(String did, File dr, CD_Trace_file t){


        FileList lfi = null;

        // The container listing is made once and reused for both the count check and the matching
        // below.
        if ( (lfi = getListTraceFiles(did)).getFiles().size() != 3) {
            logger.trace("Correction trace plus de 3 fichiers : "+t.getTitre());
            for ( File f1: lfi.getFiles() ) {
                deleteTheFile( f1.getId() );
            }
            createFile( t.theMetaFile );
            createFile( t.thePointsFile );
            createFile( t.thePointsMNTFile );
            return ;
        }

        File fMeta = null  ;
        File fPOI = null  ;
        File fMNT = null  ;

        // When several names contain the same fragment, the last one listed is kept.
        for ( File f1: lfi.getFiles() ) {
            if ( f1.getName().contains(".meta")){
                fMeta = f1 ;
            }

            if ( f1.getName().contains(".poi")){
                fPOI = f1 ;
            }


            if ( f1.getName().contains(".mnt")){
                fMNT = f1 ;
            }
        }



        // Each of the three local files is compared with its cloud match, or uploaded when no
        // cloud file matched its fragment.
        if ( fMeta != null ) {
            synchroniserFichierCas3_4(fMeta, t.theMetaFile);
        } else {
            createFile(t.theMetaFile);
        }

        if ( fPOI != null ) {
            synchroniserFichierCas3_4(fPOI, t.thePointsFile);
        } else {
            createFile(t.thePointsFile);
        }

        if ( fMNT != null ) {
            synchroniserFichierCas3_4(fMNT, t.thePointsMNTFile);
        } else {
            createFile(t.thePointsMNTFile);
        }
    }


    /**
     * Cloud-only track: finds its three files by name fragment and builds a local track from the
     * container and those files, passing null for any missing one; the container is listed again
     * here, one Drive call per track.
     */
    CD_Trace synchroniserTraceCas1(String did, File f, CD_Categorie_trace_file c){

        File fMeta = null  ;
        File fPOI = null  ;
        File fMNT = null  ;

        // The listing is unpaged and capped at 1000 files by getListTraceFiles.
        FileList lfi = getListTraceFiles(did);

        for ( File f1: lfi.getFiles() ) {
            if ( f1.getName().contains(".meta")){
                fMeta = f1 ;
            }

            if ( f1.getName().contains(".poi")){
                fPOI = f1 ;
            }


            if ( f1.getName().contains(".mnt")){
                fMNT = f1 ;
            }
        }

        logger.traceCloud("Synchronisation cas 1 ");
        return new CD_Trace_file(f, fMeta, fPOI, fMNT, c);
    }

    /**
     * Local track with no matching cloud container: if it is synchronised and its meta file has a
     * Drive id, it was deleted in the cloud and is removed locally; otherwise it was never
     * uploaded, so the container is created first for its id and then the three files.
     */
    void synchroniserTraceCas2_3(CD_Trace_file t, CD_Categorie_trace_file c){


        // Both conditions are required, so a synchronised track whose meta file never reached the
        // cloud is uploaded rather than deleted.
        if ( t.getEtatSynchro()== MyFolder.EtatSynchro.SYNCHRONISE && t.theMetaFile.isInCloud()) {
            Cont_trace c1 = t.getTrace(c);
            logger.traceCloud("en local SYNCHRONISE mais pas dans le cloud : supprimer le local " + t.id );
            if (c1 != null) {
                magasin.supprime_trace(c1);
            }
        } else {
            // Same upload order as uploadDesFichiersDeLaTrace: container, then meta, points and
            // MNT files.
            logger.traceCloud("en local NONSYNCHRONISE mais pas dans le cloud : synchroniser le cloud c-a-d creer la trace");
            createFolderInCloud(t.theTraceContainer);
            createFile(t.theMetaFile);
            createFile(t.thePointsFile);
            createFile(t.thePointsMNTFile);
        }
    }

    /**
     * liste des fichiers trouvés par la boucle de recherche dans le drive
     */

    List<File> getListFile( CD_Categorie_repere_file cr, String suffixe){
        // Lists every octet-stream file whose name contains the suffix in the group folder, 200
        // per page across all pages; on error it returns what was gathered so far.
        List<File> files = new ArrayList<>();
        String query = String.format("mimeType='application/octet-stream' and name contains '%s' and '%s' in parents and trashed=false",suffixe,cr.theFolder.getDriveFolderId());
        String pageToken = null;
        try {
            do {
                FileList result = mService.files().list()
                        .setQ(query)
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name, parents, properties, version)")
                        .setPageSize(200)
                        .setPageToken(pageToken)
                        .execute();
                nbRequetesDrive++;
                pageToken = result.getNextPageToken();
                files.addAll(result.getFiles());
            } while (pageToken != null);
        } catch (Exception e) {
            logger.traceCloud("Error get Folders : "+e);
        }
        return files ;
    }

    /**
     * liste des fichiers trouvés par la boucle de recherche dans le drive
     */

    List<File> getListTraces( CD_Categorie_trace_file cr) throws IOException {
        // Lists all child folders of a track group, one per track, 200 per page; unlike
        // getListFile it rethrows errors so mergeTraces can abandon the group.
        List<File> files = new ArrayList<>();
        String query = String.format("mimeType='application/vnd.google-apps.folder'  and '%s' in parents and trashed=false",cr.theFolder.getDriveFolderId());

        String pageToken = null;
        try {
            do {
                FileList result = mService.files().list()
                        .setQ(query)
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name, parents, properties, version)")
                        .setPageSize(200)
                        .setPageToken(pageToken)
                        .execute();
                nbRequetesDrive++;
                pageToken = result.getNextPageToken();
                files.addAll(result.getFiles());
            } while (pageToken != null);
        } catch (Exception e) {
            logger.traceCloud("Error get Folders : "+e);
            // Rethrown so that a partial listing is not treated as the full set of cloud tracks.
            throw e;
        }
        return files ;
    }

    /**
     * liste des fichiers trouvés par la boucle de recherche dans le drive
     */
    FileList getListTraceFiles( String did){
        // One unpaged request for up to 1000 files in a track container; returns null when the
        // request fails.
        FileList files = null;
        String query = String.format("mimeType='application/octet-stream'  and '%s' in parents and trashed=false",did);

        try {
            files = mService.files().list()
                        .setQ(query)
                        .setSpaces("appDataFolder")
                        .setFields("files(id, name, parents, properties, version)")
                        .setPageSize(1000)
                        .execute();
            nbRequetesDrive++;

        } catch (Exception e) {
            logger.traceCloud("Error get Folders : "+e);
        }
        return files ;
    }

    /**
     * liste des fichiers trouvés par la boucle de recherche dans le drive
     */
    FileList getListGPXFile( String did , String suffixe){

        // Files whose names contain the suffix under the given folder, one unpaged request for up
        // to 1000 entries, with size among the returned fields.
        FileList fileList = null;    String query = String.format("name contains '%s'"+" and "+"'%s' in parents and trashed=false",suffixe, did);
        logger.traceCloud("getListGPXFile "+query);

        try {
            fileList = mService.files().list()
                    .setQ(query)
                    .setFields("files(id, name, parents, size, version )")
                    .setPageSize(1000)
                    .execute();
        } catch (Exception e) {
            logger.traceCloud("Error getPublicListTraces : " + e);
        }
        logger.traceCloud("getListGPXFile : "+fileList.toString());
        return fileList ;
    }


    /**
     * Builds one point object for each .modelerepere file in the group folder, across all pages of
     * 200; used for a group created locally from the cloud. An error ends the listing and keeps
     * the points built so far.
     */
    List<CD_Repere> chargerLesReperesDuGroupe(CD_Categorie_repere_file crf){

        List<CD_Repere> reperes = new ArrayList<CD_Repere>();

        String query = String.format("mimeType='application/octet-stream' and name contains '.modelerepere' and '%s' in parents and trashed=false",crf.theFolder.getDriveFolderId() );
        String pageToken = null;
        try {
            do {
                logger.traceCloud( "chargerLesReperesDuGroupe " + pageToken);
                FileList result = mService.files().list()
                        .setQ(query)
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name, parents, properties, version)")
                        .setPageSize(200)
                        .setPageToken(pageToken)
                        .execute();
                nbRequetesDrive++;
                for (File f : result.getFiles()) {
                    logger.traceCloud("title=" + f.getDescription() + " id=" + f.getName());
                    reperes.add(new CD_Repere_file(f, crf));
                }
                pageToken = result.getNextPageToken();
            } while (pageToken != null);
        } catch (Exception e) {
            logger.traceCloud("Error get Folders : "+e);
        }
        return reperes;
    }


    /**
     * Builds a local track for each container in the group through synchroniserTraceCas1; no page
     * size is set, so the Drive default applies, and pages are followed until none is left.
     */
    List<CD_Trace> getListCDTraces(CD_Categorie_trace_file cr){

        List<CD_Trace> realTraces = new ArrayList<CD_Trace>();

        String query = String.format("mimeType='application/vnd.google-apps.folder' and '%s' in parents and trashed=false",cr.theFolder.getDriveFolderId());
        String pageToken = null;
        try {
            do {
                FileList result = mService.files().list()
                        .setQ(query)
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name, parents, properties, version)")
                        .setPageToken(pageToken)
                        .execute();
                nbRequetesDrive++;
            {
                for (File f : result.getFiles()) {
                    logger.traceCloud("title=" + f.getDescription() + " id=" + f.getName());

                    // The stop flag ends the loop over the current page, and the check after it
                    // ends the paging too.
                    if (arreterSynchro) break;

                    realTraces.add( synchroniserTraceCas1(f.getId(), f, cr ));
                }
            }

                // Checked again before following nextPageToken so a stop does not start another
                // Drive request.
                if (arreterSynchro) break;
                pageToken = result.getNextPageToken();
            } while (pageToken != null);
        } catch (Exception e) {
            logger.traceCloud("Error get Folders : "+e);
        }
        return realTraces;
    }

    /**
     * Read by the restore message handler right after the sync ends, to decide whether to notify
     * the store.
     */
    boolean ouvertureCloud() {
        return ouvertureCloud;
    }

    /**
     * Cleared just before the store is notified, so the notification goes out only once for each
     * opening.
     */
    void resetOuvertureCloud() {
        ouvertureCloud = false;
    }

}
