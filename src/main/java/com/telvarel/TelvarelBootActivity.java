/*
 * Shows the splash screen and decides which screen follows. onCreate builds the view model, starts
 * the remote config fetch, reads properties, raises the demarrage flag and prepares the device
 * error dialog, and onStart asks the view model for permissions. The view model answers through
 * handleViewAction: PostCreateViewAction runs postCreate, which checks the device id, binds
 * services, copies an incoming content, file or http(s) intent to import_tmp.gpx or reads a geo
 * URI into Global, then posts STOPSPLASH to splashHandler after SPLASHTIME. STOPSPLASH hands over
 * to viewModel.handleConnection, and the OpenMain or OpenHome action opens the next screen and
 * finishes this one.
 */
package com.telvarel;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvarel.common.presentation.BaseViewModel;
import com.telvarel.common.presentation.BaseViewState;
import com.telvarel.common.presentation.dialogs.ChoiceDialog;
import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionOrigin;
import com.telvarel.global.Global;
import com.telvarel.monitoring.CrashlyticsWrapperKt;
import com.telvarel.remoteconfig.RemoteConfigHandler;
import com.telvarel.splash.SplashScreenViewAction;
import com.telvarel.splash.SplashScreenViewModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

public class TelvarelBootActivity extends Hilt_TelvarelBootActivity<BaseViewState, SplashScreenViewAction>
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Null until onCreate assigns it; getViewModel and every view model call in this class read
     * it.
     */
    private SplashScreenViewModel viewModel;
    private static final Logger logger = Logger.getLogger(TelvarelBootActivity.class);

    /**
     * Filled by TelvarelBootActivity_MembersInjector.injectRemoteConfigHandler; onCreate calls
     * fetch on it, so it must be set before that line runs.
     */
    @Inject
    RemoteConfigHandler remoteConfigHandler;

    @NonNull
    @Override
    protected BaseViewModel<BaseViewState, SplashScreenViewAction> getViewModel() {
        return viewModel;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base class sees the result first; the view model then decides whether to continue
        // booting or report missing storage permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        viewModel.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Reads a geo scheme-specific part such as "45.5,6.2?z=15": splitting on "?" gives "45.5,6.2"
     * and "z=15", the coordinates become lat 45.5 and lng 6.2, and zoom is set to 12 and then to
     * 15. If the coordinates fail to parse, setCoordsGeo is not called, so the null set by
     * postCreate stays.
     */
    private void uriToCoords(String intentSpecificPart) {
        // GEO uri normally starts with coordinates.
        String[] uriParts = intentSpecificPart.split("\\?");
        String[] coordsParts = uriParts[0].split(",");
        try {
            double lat = Double.parseDouble(coordsParts[0]);
            double lng = Double.parseDouble(coordsParts[1]);
            Global.INSTANCE.setCoordsGeo(new Geo_coords(new LocationCoordinate2D(lat, lng)));
        } catch (Exception e) {
            Global.INSTANCE.setZoomGeo(null);
        }
        Global.INSTANCE.setZoomGeo(12);
        //Then there may be a query part, for the parameter z for zoom
        try {
            // The zoom is read only when there is exactly one "?" and the query starts with "z=":
            // "q=a&z=3" splits into "q", "a&z", "3", so zoom stays 12, and "z=15&x" fails parseInt
            // and also leaves 12.
            if (uriParts.length == 2) {
                String[] zoomParts = uriParts[1].split("=");
                if ("z".equals(zoomParts[0])) {
                    Global.INSTANCE.setZoomGeo(Integer.parseInt(zoomParts[1]));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Raised on each onCreate; isDemarrage hands true to the first caller only and lowers it in
     * the same call, so later callers get false until the next boot.
     */
    private static boolean demarrage = false;

    public static boolean isDemarrage() {
        if (demarrage) {
            demarrage = false;
            return true;
        } else return false;
    }

    /**
     * Navigation is left to the view model; handleViewAction opens the next screen when it emits
     * OpenMainScreenViewAction or OpenHomeScreenViewAction.
     */
    private void openHomeOrMain() {
        viewModel.handleConnection();
    }

    /**
     * Values of Message.what understood by splashHandler; SPLASHTIME is the delay in milliseconds
     * given to sendMessageDelayed.
     */
    private static final int STOP = 1;
    private static final int STOPSPLASH = 0;
    private static final long SPLASHTIME = 1000;

    /**
     * Bound to the looper of the thread that creates the activity. STOPSPLASH leads on to the next
     * screen; STOP, posted only when the device check fails, pauses 5000 ms and then finishes the
     * activity.
     */
    private final Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STOPSPLASH) {
                logger.debug("SPLASH", "Handle message STOPSPLASH");
                openHomeOrMain();
            } else if (msg.what == STOP) {
                logger.debug("SPLASH", "Handle message STOP");
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                    logger.error("SPLASH", "", e);
                }
                logger.debug("SPLASH", "FINISH!");
                finish();
            }
            super.handleMessage(msg);
        }
    };

    private AlertDialog.Builder alertBoxBuilder;
    private AlertDialog alertBox;
    /**
     * Built in onCreate with the appareil_non_valide message and shown by postCreate when the
     * device id check fails.
     */
    private AlertDialog alertBox2;

    /**
     * Runs when the view model sends PostCreateViewAction. On success the order is: service
     * binding, import or geo handling around viewModel.init, then the splash timer.
     */
    void postCreate() {
        // Global outlives this activity, so coordinates from an earlier geo intent are cleared
        // before this intent is read.
        Global.INSTANCE.setCoordsGeo(null);
        TileCache.getInstance();

        // On failure the dialog shows, STOP arrives 1000 ms later and sleeps another 5000 ms
        // before finish, about 6 s in all; no service is bound and no import runs.
        boolean error = !OpenUDID.syncContext();
        if (error) {
            Message m = new Message();
            m.what = STOP;
            alertBox2.show();
            splashHandler.sendMessageDelayed(m, SPLASHTIME);
            return;
        }

        TelvarelApplication iapp = TelvarelApplication.getInstance();
        iapp.doBindServicePosition(false);
        iapp.doBindServiceCloud(true);

        // Action : Pas d'erreur on affiche la page de bienvenue au bout d'1 seconde...
        Intent intent = getIntent();
        if (intent != null)
            logger.debug("Boot intent : " + intent.getScheme());

        // Any content, file, http or https intent is treated as a GPX import and copied to
        // import_tmp.gpx in the Telvarel directory.
        if (intent != null && ("content".equals(intent.getScheme())
                || "file".equals(intent.getScheme())
                || "https".equals(intent.getScheme())
                || "http".equals(intent.getScheme()))
        ) {
            // Importation d'un Gpx
            TelvarelActivity.activerImport(intent);

            try {
                ContentResolver cr = getContentResolver();
                InputStream is = cr.openInputStream(intent.getData());
                BufferedInputStream bis = new BufferedInputStream(is);
                // FileOutputStream truncates, so each import overwrites the previous
                // import_tmp.gpx.
                File fichierTrace = new File(TileCache.getTelvarelDir(), "import_tmp.gpx");
                FileOutputStream fos = new FileOutputStream(fichierTrace);
                byte[] buffer = new byte[100];
                int taille;
                // The copy runs until read reports the end of the stream; read may return fewer
                // than 100 bytes, hence writing only taille.
                while ((taille = bis.read(buffer, 0, 100)) != -1) {
                    fos.write(buffer, 0, taille);
                }
                fos.flush();
                fos.close();
            } catch (IOException ioe) {
                logger.trace("Pb Lecture fichier import " + ioe);
            }
        } else {
            // A null intent or any other scheme, geo included, turns import mode off.
            TelvarelActivity.desActiverImport();
        }
        // Runs on both branches, after the import mode is set and any file copied, and before the
        // geo URI is parsed.
        viewModel.init();
        if (intent != null && "geo".equals(intent.getScheme())) {
            // A geo intent is assumed to carry data; getData is not checked for null here.
            String intentSpecificPart = intent.getData().getSchemeSpecificPart();
            uriToCoords(intentSpecificPart);
        }

        Message m = new Message();
        m.what = STOPSPLASH;
        Eloge eloge = Eloge.getInstance();
        eloge.enregistrerDemandeRestauration();
        logger.debug("SPLASH", "Sending STOPSPLASH message...");
        // After 1000 ms splashHandler receives STOPSPLASH and calls openHomeOrMain.
        splashHandler.sendMessageDelayed(m, SPLASHTIME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getViewModel returns null until this assignment, so it comes before
        // initStateAndActionFlows and any view action.
        viewModel = new ViewModelProvider(this).get(SplashScreenViewModel.class);
        initStateAndActionFlows();

        logger.info("******************** Telvarel 11.0.5 Boot Activity ******************");
        setContentView(R.layout.splashscreen);

        //Fetch remote config features and refresh the activated features
        remoteConfigHandler.fetch(this, findViewById(R.id.telvarel_splash), config -> viewModel.refreshActivatedFeatures());

        OpenUDID.readTelvarelProperties();
        // Raised on every onCreate, including recreation, and consumed by the first isDemarrage
        // call.
        demarrage = true;

        //erreur lors de la vérification de l'IUID
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.appareil_non_valide);
        alertBox2 = builder.create();

        // A failure here is reported remotely and never stops the boot.
        initCrashlytics();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start; the permission answer returns through onRequestPermissionsResult to
        // the view model.
        viewModel.requestPermissionsIfNeeded(this);
    }

    @Override
    public void handleViewAction(SplashScreenViewAction viewAction) {
        super.handleViewAction(viewAction);
        // PostCreateViewAction continues the boot; the two open actions start the next screen and
        // finish the splash, and the missing permission action asks the user again.
        if (viewAction instanceof SplashScreenViewAction.PostCreateViewAction) {
            postCreate();
        } else if (viewAction instanceof SplashScreenViewAction.OpenMainScreenViewAction) {
            TelvarelActivity.openClearNavigationStack(this);
            finish();
        } else if (viewAction instanceof SplashScreenViewAction.OpenHomeScreenViewAction) {
            ConnectionActivity.openClearNavigationStack(this, ConnectionOrigin.SPLASH);
            finish();
        } else if (viewAction instanceof SplashScreenViewAction.MissingStoragePermissionViewAction) {
            showStoragePermissionChoiceDialog();
        }
    }

    /**
     * super is not called, so Back cannot close the activity during boot.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Grant re-runs the permission request through the view model; refuse finishes the activity
     * without opening another screen.
     */
    private void showStoragePermissionChoiceDialog() {
        ChoiceDialog.show(this,
                R.string.permissions_storage_rationale,
                R.string.permissions_storage_grant,
                R.string.permissions_storage_refuse,
                new ChoiceDialog.Listener() {
                    @Override
                    public void onPositiveResponse() {
                        viewModel.requestPermissionsIfNeeded(TelvarelBootActivity.this);
                    }

                    @Override
                    public void onNegativeResponse() {
                        finish();
                    }
                });
    }

    private void initCrashlytics() {
        try {
            String iuid = OpenUDID.getTelvarelUDID();
            FirebaseCrashlytics.getInstance().setUserId(iuid);
        } catch (Exception e) {
            // The failure is logged under SUBSCRIPTION and sent as a new Exception built from that
            // message.
            CrashlyticsWrapperKt.remoteLog(new Exception(CrashlyticsWrapperKt.logAndGetMessage(logger, "SUBSCRIPTION", "Could not set the IUID in Crashlytics: " + e.getMessage())));
        }
    }
}
