/*
 * Store screen that lists purchasable one-time modules and subscriptions from a licence server and
 * runs purchase, restoration and token-based licence migration. On each resume getProductList asks
 * the server for products, stores them in the shared Eloge singleton, and posts updateLicenceView
 * on handlerRetour to rebuild the adapters on the main thread. Purchase taps reach
 * handleViewAction from StoreViewModel, which records currentlyPurchasedProduct and then either
 * opens signup (an OK result retries viewModel.purchase) or starts the billing flow.
 * validationTransaction sends signed purchase data to the server and acknowledges the purchase
 * only when the returned status accepts it, then refreshes product states and reloads the list.
 * Server callbacks share the parser and the msg and res fields.
 */
package com.telvarel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.telvarel.analytics.Analytics;
import com.telvarel.common.presentation.BaseViewModel;
import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionOrigin;
import com.telvarel.monitoring.CrashlyticsWrapperKt;
import com.telvarel.products.domain.Produit;
import com.telvarel.products.presentation.StoreViewAction;
import com.telvarel.products.presentation.StoreViewModel;
import com.telvarel.products.presentation.StoreViewState;
import com.telvarel.products.presentation.SubscriptionAdapter;
import com.telvarel.subscriptions.BillingClientRequest;
import com.telvarel.subscriptions.presentation.StoreActivityDialogsExtKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Activity on the Hilt-generated base, typed by the store's view state and view action; the base
 * delivers both through handleViewState and handleViewAction.
 */
public class Cont_playstore
        extends Hilt_Cont_playstore<StoreViewState, StoreViewAction> {
    private static final Logger logger = Logger.getLogger(Cont_playstore.class);
    /**
     * Intent extra key read in onCreate; a false value suppresses server messages and error
     * dialogs, and an absent extra counts as true.
     */
    static final String INTERACTIVE = "INTERACTIVE";

    /**
     * Set once in onCreate; gates every alert shown from the product-list and transaction
     * callbacks.
     */
    private boolean interactive;
    /**
     * Shared singleton that holds the available product lists and licences; updateLicenceView
     * reads all of its views from here.
     */
    public Eloge eloge;

    /**
     * Registered in onCreate by setupSignupLauncher, since result launchers must be registered
     * before the Activity is started.
     */
    ActivityResultLauncher<Intent> signupActivityResultLauncher;

    public TelvarelBillingClient telvarelBillingClient;
    /** The product whose purchase the user started last (ProduitAdapter). */
    public Produit produitAchatEncour;

    /**
     * Script name joined into the validation URL built in validationTransaction.
     */
    public static final String     TRANSACTION_ANDROID_PHP = "transaction_android.php";

    /**
     * Last parsed product list, kept in a field so the runnable posted from the HTTP callback can
     * still read it after the callback returns.
     */
    MessageListeProduits res;

    /**
     * Last parsed server reply, shared by the transaction, token request and token validation
     * callbacks.
     */
    MessageLicence msg;

    /**
     * One parser for every reply type; each caller casts the result to the message class it
     * expects.
     */
    MessageServeurLicenceHandler parseur;

    NestedScrollView scrollView;

    RecyclerView vueLicencesModules;
    RecyclerView vueLicencesAbonnement;
    RecyclerView vueLicencesAbonnementAutres;
    LinearLayout vueLicenceGratuite;
    /**
     * Original layout params saved in onCreate so updateLicenceView can restore the free-licence
     * view after collapsing it to 0 by 0.
     */
    LinearLayout.LayoutParams vueLicenceGratuiteLayoutParam;

    /**
     * Recreated on each updateLicenceView call and null until it first runs; the module adapter is
     * only created when modules exist.
     */
    SubscriptionAdapter licencesModulesAdapter;
    SubscriptionAdapter licencesAbonnementAdapter;
    SubscriptionAdapter licencesAbonnementAutresAdapter;

    TextView nomLicenceGratuite;
    TextView dateLicenceGratuite;

    // boutons pour obtenir le jeton de migration
    Button getMigrationToken;
    /**
     * Two-step button: the first tap reveals editToken, the second submits it, tracked by
     * etatEditToken.
     */
    Button getMigrationLicence;
    EditText editToken;

    View purchaseRestoreButton;
    View suspendreReactiver;
    ProgressBar progressBar;

    View oneTimeProductHeader;
    View oneTimeProductDescription;

    // pour le LicenceServerAlertDialog
    LicenceServerAlertDialog alertBox;
    /**
     * True while the token field is visible and the button reads OK.
     */
    boolean etatEditToken;

    /**
     * Created in onCreate on the main thread, so runnables posted from HTTP callbacks run there
     * and may touch views.
     */
    Handler handlerRetour;

    /**
     * Overwritten by every view action; read by the signup result, openSubscription and the
     * cancellation refresh.
     */
    public Produit currentlyPurchasedProduct;

    private StoreViewModel viewModel;

    @Override
    protected BaseViewModel<StoreViewState, StoreViewAction> getViewModel() {
        // Null until onCreate assigns it.
        return viewModel;
    }

    /**
     * Starts the store without the INTERACTIVE extra, so the new screen shows its dialogs.
     */
    public static void open(Activity activity) {
        Analytics.logEvent("Tap on store");
        final Intent intent = new Intent(activity, Cont_playstore.class);
        activity.startActivity(intent);
    }

    @Override
    public void handleViewAction(StoreViewAction viewAction) {
        super.handleViewAction(viewAction);

        // Recorded before branching so both branches, and a signup result that arrives later, act
        // on the same product.
        currentlyPurchasedProduct = viewAction.getProduct();

        if (viewAction instanceof StoreViewAction.OpenSignupViewAction) {
            openSignupForResult();
        } else if (viewAction instanceof StoreViewAction.OpenSubscriptionViewAction) {
            openSubscription();
        }
    }

    @Override
    public void handleViewState(StoreViewState viewState) {
        super.handleViewState(viewState);

        // An adapter is null when a state arrives before updateLicenceView has run, so each one is
        // checked.
        if (licencesAbonnementAdapter != null) {
            // Only the two subscription adapters receive the controlled features; the module
            // adapter is not updated here.
            licencesAbonnementAdapter.setControlledFeaturesAndMaps(viewState.getControlledFeatures());
            licencesAbonnementAdapter.notifyDataSetChanged();
        }

        if (licencesAbonnementAutresAdapter != null) {
            licencesAbonnementAutresAdapter.setControlledFeaturesAndMaps(viewState.getControlledFeatures());
            licencesAbonnementAutresAdapter.notifyDataSetChanged();
        }
    }

    void restoreTransactions() {
        // The spinner hides after a fixed two seconds whatever the billing query does;
        // validationTransaction hides it again when a reply arrives.
        showProgressFor2Sec();
        logger.info("SUBSCRIPTION - RESTORATION", "User triggers restoration...");
        Analytics.logEvent("Tap Restore Purchases");
        // Offline, no billing query is made: an exception is logged remotely and the user gets a
        // no-connection dialog.
        if (Connectivite.isConnected(this)) {
            telvarelBillingClient.getPurchaseInformation(BillingClientRequest.RESTORE_TRANSACTIONS_BY_USER, this);
        } else {
            CrashlyticsWrapperKt.remoteLog(new Exception(CrashlyticsWrapperKt.logAndGetMessage(logger, "SUBSCRIPTION - RESTORATION", "Can't restore. No connection")));
            StoreActivityDialogsExtKt.warnUserNoConnection(this);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Assigned before initStateAndActionFlows, so getViewModel returns this instance rather
        // than null from here on.
        viewModel = new ViewModelProvider(this).get(StoreViewModel.class);
        this.initStateAndActionFlows();

        eloge = Eloge.getInstance();
        telvarelBillingClient = TelvarelBillingClient.getInstance();

        // Defaults to true when the launching intent carries no INTERACTIVE extra, as with open.
        interactive = getIntent().getBooleanExtra(INTERACTIVE, true);

        // A Handler made with no looper binds to the current thread, which here is the main
        // thread.
        handlerRetour = new Handler();
        alertBox = new LicenceServerAlertDialog(this);
        parseur = new MessageServeurLicenceHandler();

        setContentView(R.layout.produits_proposes);
        Toolbar toolbar = findViewById(R.id.storeToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        scrollView = findViewById(R.id.produits_proposes);
        purchaseRestoreButton = findViewById(R.id.purchaseRestoreButton);
        suspendreReactiver = findViewById(R.id.suspendre_reactiver);
        progressBar = findViewById(R.id.storeProgressIndicator);

        oneTimeProductHeader = findViewById(R.id.oneTimeProductHeader);
        oneTimeProductDescription = findViewById(R.id.oneTimeProductDescription);

        vueLicencesModules = findViewById(R.id.modules);
        vueLicencesAbonnement = findViewById(R.id.abonnement);
        vueLicencesAbonnementAutres = findViewById(R.id.abonnement_autres);

        vueLicenceGratuite = findViewById(R.id.licencegratuite);
        // The cast relies on the view's parent in the layout being a LinearLayout.
        vueLicenceGratuiteLayoutParam = (LinearLayout.LayoutParams) vueLicenceGratuite.getLayoutParams();

        nomLicenceGratuite = findViewById(R.id.produit_gratuit_nom);
        dateLicenceGratuite = findViewById(R.id.produit_gratuit_date);

        getMigrationToken = findViewById(R.id.get_jeton);
        getMigrationLicence = findViewById(R.id.migrer);
        editToken = findViewById(R.id.saisie_jeton);

        // INVISIBLE keeps the field's space in the layout, so revealing it does not shift the
        // buttons.
        editToken.setVisibility(View.INVISIBLE);
        etatEditToken = false;

        getMigrationLicence.setText(getResources().getString(R.string.obtenir_une_licence));

        purchaseRestoreButton.setOnClickListener(view -> {
            restoreTransactions();
        });

        // Opens the store's subscription management page through ACTION_VIEW; when offline only a
        // toast is shown.
        suspendreReactiver.setOnClickListener(view -> {
            if (Connectivite.isConnected(TelvarelApplication.getInstance())) {
                Intent goup = new Intent(Intent.ACTION_VIEW);
                goup.setData(Uri.parse("https://play.google.com/store/account/subscriptions?package=com.telvarel"));
                startActivity(goup);
            } else {
                Toast.makeText(this, TelvarelApplication.getInstance().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });

        getMigrationToken.setOnClickListener(view -> {
            Analytics.logEvent("Tap Get Token");
            requestJeton();
        });

        // First tap shows the field and relabels the button OK; the second hides it, sends
        // whatever text was typed, even empty, and restores the label.
        getMigrationLicence.setOnClickListener(view -> {
            Analytics.logEvent("Tap Get My Licence");
            if (!etatEditToken) {
                etatEditToken = true;
                editToken.setVisibility(View.VISIBLE);
                getMigrationLicence.setText(getResources().getString(R.string.ok));
            } else {
                etatEditToken = false;
                editToken.setVisibility(View.INVISIBLE);
                // envoyer une demande au serveur pour valider le jeton
                validationJeton(editToken.getText().toString());
                getMigrationLicence.setText(getResources().getString(R.string.obtenir_une_licence));
            }
        });

        // Must run in onCreate so the launcher exists before openSignupForResult can be called.
        setupSignupLauncher();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the view model starts here; the product list itself is requested in onResume.
        viewModel.onStart();
        Analytics.logEvent("Reach Premium sales screen");
    }

    Handler getHandlerRetour() {
        return handlerRetour;
    }

    /**
     * Rebuilds the free-licence card and the three lists from Eloge; it touches views, so callers
     * post it to the main thread.
     */
    void updateLicenceView() {
        Licence licenceGratuite = eloge.getLicenceGratuite();

        // The free licence is shown only when it exists and is not RESTREINT; otherwise it is
        // hidden and shrunk to 0 by 0 so it leaves no gap, because INVISIBLE alone would keep its
        // space.
        if (licenceGratuite != null && licenceGratuite.type != Licence.TypeLicence.RESTREINT) {
            vueLicenceGratuite.setEnabled(true);
            vueLicenceGratuite.setVisibility(View.VISIBLE);
            vueLicenceGratuite.setLayoutParams(vueLicenceGratuiteLayoutParam);

            nomLicenceGratuite.setText(licenceGratuite.getDescription());

            // Two lines: the trial description, then the expiry label followed by the licence
            // date.
            String msg = getString(R.string.ign_essai_description) + "\n" + getString(R.string.expiry_date) + " " + licenceGratuite.getDate();
            dateLicenceGratuite.setText(msg);
        } else {
            // il faut masquer la vue !!!
            vueLicenceGratuite.setEnabled(false);
            vueLicenceGratuite.setVisibility(View.INVISIBLE);
            vueLicenceGratuite.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }


        List<Produit> available_modules = eloge.getModules();
        // With no modules the section header and description are hidden and the module adapter is
        // left as it was.
        if (available_modules.isEmpty()) {
            oneTimeProductHeader.setVisibility(View.GONE);
            oneTimeProductDescription.setVisibility(View.GONE);
        } else {
            oneTimeProductHeader.setVisibility(View.VISIBLE);
            oneTimeProductDescription.setVisibility(View.VISIBLE);
            licencesModulesAdapter = new SubscriptionAdapter(this, viewModel, available_modules);
            vueLicencesModules.setAdapter(licencesModulesAdapter);
            vueLicencesModules.setLayoutManager(new LinearLayoutManager(this));
        }

        // Subscription adapters are always recreated, even for empty lists, so handleViewState
        // finds them non-null once this has run.
        licencesAbonnementAdapter = new SubscriptionAdapter(this, viewModel, eloge.getAbonnements());
        vueLicencesAbonnement.setAdapter(licencesAbonnementAdapter);
        vueLicencesAbonnement.setLayoutManager(new LinearLayoutManager(this));

        licencesAbonnementAutresAdapter = new SubscriptionAdapter(this, viewModel, eloge.getAbonnementsAutres());
        vueLicencesAbonnementAutres.setAdapter(licencesAbonnementAutresAdapter);
        vueLicencesAbonnementAutres.setLayoutManager(new LinearLayoutManager(this));
    }

    boolean getInteractive() {
        return interactive;
    }

    /**
     * Requests the product list; the callback returns true only when the reply parsed, and posts
     * either a view refresh or an error dialog.
     */
    void getProductList() {
        logger.debug("getLicenceList");

        // Cleared before the request so the reply replaces the previous products instead of adding
        // to them.
        eloge.mesProduits.clear();

        String url = "https://license-server.example/produits_2.php?udid=" + OpenUDID.getTelvarelUDID() + "&mutation=0&lang=fr";

        Transfert_http.getInstance().loadHttp(url, null, new delegation_transfert() {
            @Override
            public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse status) {
                boolean ok = false;

                // Safe to call from the callback thread because hideProgress goes through
                // runOnUiThread.
                hideProgress();

                logger.info("HTTP", "produits_2 ====> Response: " + status.codeReponse);

                if (in != null) {
                    res = (MessageListeProduits) parseur.parse(in);
                    if (res != null) {
                        eloge.ajouterProduitsDisponibles(res.getModule());
                        eloge.ajouterProduitsDisponibles(res.getAbonnement());
                        ok = true;
                    }
                }

                // On success the posted runnable rebuilds the views, passes the execution code to
                // eloge.forcer, and shows the server message only when it is non-empty and the
                // screen is interactive.
                if (ok) {
                    getHandlerRetour().post(new Runnable() {
                        @Override
                        public void run() {
                            updateLicenceView();
                            eloge.forcer(res.getCodeExec());
                            String message = res.getMessage();
                            if (message != null && message.length() > 0) {
                                if (getInteractive()) {
                                    alertBox.showMessage(res.getMessage());
                                }
                            }
                        }
                    });
                } else {
                    // On failure nothing is posted when the screen is not interactive, so the
                    // views keep their earlier content.
                    if (getInteractive()) {
                        getHandlerRetour().post(new Runnable() {
                            @Override
                            public void run() {
                                final TelvarelApplication app = TelvarelApplication.getInstance();
                                alertBox.showMessage(app.getString(R.string.server_error));
                                updateLicenceView();
                            }
                        });
                    }
                }

                return ok;
            }
        }, 0, 5L);
    }

    /**
     * The Handler binds to the calling thread; the only caller shown is restoreTransactions, which
     * runs from a click on the main thread.
     */
    private void showProgressFor2Sec() {
        showProgress();
        new Handler().postDelayed(this::hideProgress, 2000);
    }

    private void showProgress() {
        runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
    }

    /**
     * Public and callable from any thread, since the change is marshalled through runOnUiThread;
     * any exception is only logged.
     */
    public void hideProgress() {
        try {
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        } catch (Exception e) {
            logger.warn("Could not hide progress: " + e.getMessage());
        }
    }

    /**
     * Posts to handlerRetour so background callbacks can show a dialog; a null or empty message
     * shows nothing.
     */
    void messageUsager(final String message) {
        getHandlerRetour().post(() -> {
            try {
                if (message != null && message.length() > 0) {
                    alertBox.showMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the pending product to its purchasable state, refreshes the module and subscription
     * lists, then clears the reference; any exception is printed and dropped.
     */
    void refreshUiAfterPurchaseCancellation() {
        getHandlerRetour().post(new Runnable() {
            @Override
            public void run() {
                logger.debug("annulationAchatEncours");
                try {
                    hideProgress();
                    currentlyPurchasedProduct.setEtatAchetable();
                    licencesModulesAdapter.notifyDataSetChanged();
                    licencesAbonnementAdapter.notifyDataSetChanged();
                    currentlyPurchasedProduct = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a purchase's signed data and signature to the licence server; the reply decides
     * whether the purchase is acknowledged and the lists refreshed.
     */
    void validationTransaction(String data,
                               String signature,
                               BillingClientRequest currentRequest,
                               final Purchase purchase) {

        logger.info("SUBSCRIPTION - RESTORATION", "Starting a validation...");
        logger.debug("signedData : " + data);
        logger.debug("signature : " + signature);
        logger.debug("currentRequest : " + currentRequest);

        logger.info("SUBSCRIPTION", "Transaction sent to IPH server (Calling " + TRANSACTION_ANDROID_PHP + ".php)...");


        final String udid = OpenUDID.getTelvarelUDID();
        // URL_SAFE replaces '+' and '/' with '-' and '_', and NO_WRAP drops line breaks, so both
        // values can sit directly in the query string.
        final String encodedDAta = Base64.encodeToString(data.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        final String encodedSignature = Base64.encodeToString(signature.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        String url = "https://license-server.example/" + TRANSACTION_ANDROID_PHP + "?udid=" + udid
                + "&data=" + encodedDAta
                + "&signa=" + encodedSignature
                + "&requete=" + currentRequest.getKey()
                + "&lang=fr";

        delegation_transfert delegation = new delegation_transfert() {
            @Override
            public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse status) {
                boolean ok = false;
                String message;
                Analytics.logEvent("Transaction restoration (manual and batch)");
                Analytics.logEvent("Manual transaction restoration");
                logger.info("SUBSCRIPTION", TRANSACTION_ANDROID_PHP + " ====> Status: " + status.codeReponse);
                if (in != null) {
                    msg = (MessageLicence) parseur.parse(in);
                    // Only an accepted status dispatches the licence to Eloge, updates purchased
                    // products and acknowledges the purchase; any other reply leaves it
                    // unacknowledged.
                    if (msg != null && msg.statut.isCorrectOrNotTransmitted()) {
                        eloge.dispatchMessageLicence(msg);
                        eloge.majProduitsAchetes();
                        TelvarelBillingClient billingClient = TelvarelBillingClient.getInstance();
                        billingClient.acquitterGooglePlaystore(purchase);

                        // une fois validé, on refera un getproduitlist
                        getHandlerRetour().post(() -> {
                            for (Produit p : eloge.getModules()) {
                                p.majEtat();
                            }

                            for (Produit p : eloge.getAbonnements()) {
                                p.majEtat();
                            }

                            for (Produit p : eloge.getAbonnementsAutres()) {
                                p.majEtat();
                            }

                            // notifier au controleur que la donnée a été modifiée
                            if (licencesModulesAdapter != null) {
                                licencesModulesAdapter.notifyDataSetChanged();
                            }

                            if (licencesAbonnementAdapter != null) {
                                licencesAbonnementAdapter.notifyDataSetChanged();
                            }

                            getProductList();
                        });

                    } else {
                        message = "";
                        if (msg != null) {
                            message = msg.getMessage();
                        }

                        // -999 marks a reply that could not be parsed and so carries no status
                        // code.
                        int errorCode = -999;
                        if (msg != null) {
                            errorCode = msg.statut.getCode();
                        }

                        CrashlyticsWrapperKt.remoteLog(new Exception(CrashlyticsWrapperKt.logAndGetMessage(logger, "SUBSCRIPTION", "Transaction aborted and not acknowledged against Google Play. Status: " + errorCode + " - Message: " + message)));
                    }

                    if (msg != null) {
                        logger.debug("status : " + msg.statut + "message licence reçu :  " + msg);
                    }

                    // ok only means a reply was parsed, so a rejected status still takes the
                    // success branch and shows the server's message.
                    if (msg != null) {
                        ok = true;
                    }
                }

                // Dialogs appear only on an interactive screen; the server message is shown only
                // for a user-triggered restore, and the failure dialog when no reply was parsed.
                if (interactive) {
                    if (ok) {
                        message = msg.getMessage();
                        logger.debug("SUBSCRIPTION - RESTORATION", "Restoration success. User message: " + msg.getMessage() + " " + msg.statut);
                        if (currentRequest == BillingClientRequest.RESTORE_TRANSACTIONS_BY_USER) {
                            messageUsager(message);
                        }
                    } else {
                        logger.warn("SUBSCRIPTION - RESTORATION", "Restoration failed!");
                        StoreActivityDialogsExtKt.warnUserProductRestorationFailed(Cont_playstore.this);
                    }
                }

                // The spinner is hidden whatever the outcome.
                getHandlerRetour().post(() -> hideProgress());

                return ok;
            }
        };

        Transfert_http.getInstance().loadHttp(url, null, delegation, 0, 5L);
    }

    /**
     * Writes a stream to the debug log line by line until end of stream; this consumes it, so it
     * cannot be parsed afterwards.
     */
    static void logStream(InputStream is) {
        logger.debug("logStream " + is);

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            line = br.readLine();
            while (line != null) {
                logger.debug(line);
                line = br.readLine();
            }
        } catch (IOException e) {
            logger.debug(e.toString());
        }
    }

    /**
     * Asks the server for a migration token for this device; the server's message is shown, or the
     * server_error string when there is no reply or it fails to parse.
     */
    void requestJeton() {
        String url0 = "https://license-server.example/demande_jt_tr.php?iuid=" + OpenUDID.getTelvarelUDID() + "&lang=fr";

        Transfert_http.getInstance().loadHttp(url0, null, new delegation_transfert() {
            @Override
            public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse status) {
                logger.debug("retour_transfert : " + status);
                boolean ok = false;
                if (in != null) {
                    msg = (MessageJeton) parseur.parse(in);
                    if (msg != null) {
                        ok = true;
                    }
                }

                messageUsager(ok ? msg.getMessage() : TelvarelApplication.getInstance().getString(R.string.server_error));

                return ok;
            }
        }, 0, 5L);
    }

    /**
     * Sends a typed migration token for validation; the reply's message is always shown, and a
     * parsed reply also updates licences and reloads products.
     */
    void validationJeton(String jt) {
        String enc_jt = "";
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch is not expected to
            // run and enc_jt then keeps its empty value.
            enc_jt = URLEncoder.encode(jt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ;
        }

        Transfert_http.getInstance().loadHttp("https://license-server.example/valider_jt_tr.php?iuid=" + OpenUDID.getTelvarelUDID() + "&jt=" + enc_jt + "&lang=fr", null, new delegation_transfert() {
            @Override
            public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse status) {
                logger.debug("retour_transfert : " + status);
                boolean ok = false;
                if (in != null) {
                    msg = (MessageLicence) parseur.parse(in);
                    // Unlike validationTransaction, the status is not checked: any parsed reply is
                    // dispatched to Eloge.
                    if (msg != null) {
                        eloge.dispatchMessageLicence(msg);
                        eloge.majProduitsAchetes();

                        // une fois validé, on refera un getproduitlist
                        getHandlerRetour().post(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads products and refreshes activated features on the main
                                // thread once the new licence is stored.
                                getProductList();
                                viewModel.refreshActivatedFeatures();
                            }
                        });

                    }
                    if (msg != null) {
                        logger.debug("status : " + msg.statut + "message licence reçu :  " + msg);
                    }
                    if (msg != null) {
                        ok = true;
                    }
                }

                messageUsager(ok ? msg.getMessage() : TelvarelApplication.getInstance().getString(R.string.server_error));

                return ok;
            }
        }, 0, 5L);
    }

    @Override
    protected void onStop() {
        logger.debug("LIFECYCLE", "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        logger.debug("LIFECYCLE", "onDestroy");
        // The view model is released before the Activity's own teardown.
        viewModel.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each return to the foreground, for example after billing or signup, purchases for the
        // account are fetched when an id is set, and the product list is reloaded.
        String idIGN = EspaceLoisir.getInstance().getIdIGN();
        if (idIGN != null) {
            Eloge.getInstance().fetchIgnStorePurchases(idIGN);
        }

        getProductList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen instead of navigating to a parent, and the item still
        // goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void openSignupForResult() {
        Intent signupIntent = new Intent(this, ConnectionActivity.class);
        // The ORIGIN extra tells the connection screen that the store started it.
        signupIntent.putExtra("ORIGIN", ConnectionOrigin.STORE);
        signupActivityResultLauncher.launch(signupIntent);
    }

    private void setupSignupLauncher() {
        signupActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    logger.info("SUBSCRIBESIGNUP", "Received signup result: " + result.getResultCode());
                    // Only an OK result resumes the purchase, with the product recorded before
                    // signup; any other result drops it.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        viewModel.purchase(currentlyPurchasedProduct);
                    }
                });
    }

    /**
     * Starts the billing flow for the product's purchase code, then marks the product as in
     * purchase; refreshUiAfterPurchaseCancellation undoes that mark.
     */
    private void openSubscription () {
        TelvarelBillingClient client = TelvarelBillingClient.getInstance();

        client.requestPurchase(this, currentlyPurchasedProduct.getCodeAchat());
        logger.trace("requestPurchase  : $productCode : $ok");

        currentlyPurchasedProduct.setEtatAchat();
    }
}
