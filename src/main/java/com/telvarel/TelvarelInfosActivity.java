/*
 * Runs the information and help screen: it shows the device identifier and the program version,
 * and wires buttons to help pages, scale images and support emails. Each help or image button
 * first stores its target in the ModeleCartes singleton and then starts a generic web or image
 * activity, which reads that value. One email button builds a zip of log files and shares it
 * through a FileProvider. A public static reference to the live instance, set in onCreate, lets
 * reactualise() post a refresh of the IdIGN field onto the screen's handler. onResume triggers the
 * same refresh.
 */
package com.telvarel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.support.SystemInfoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

/**
 * @brief Informations : Documentation, version et uid ..
 */
public class TelvarelInfosActivity extends Activity {

    public static final String urlManuel = "http://help.example/Manuel.r20p0";
    public static final String urlPageAccueil = "file:///android_asset/fr_page_accueil.html";
    public static final String urlPageCartes = "file:///android_asset/fr_page_cartes.html";
    public static final String urlPageCache = "file:///android_asset/fr_page_cache.html";
    public static final String urlPageTraces = "file:///android_asset/fr_page_trace.html";
    public static final String urlPageReperes = "file:///android_asset/fr_page_repere.html";
    public static final String urlPage3D = "file:///android_asset/fr_page_3D.html";
    public static final String urlPageCloud = "file:///android_asset/fr_cloud.html";
    public static final String urlCache = "http://help.example/Gerer_les_caches_le_telechargement_des_cartes.f532p0";
    public static final String urlTraces = "http://help.example/_Amax_Les_Traces.f1373p0";
    public static final String urlReperes = "http://help.example/_Amax_Les_reperes.f536p0";
    public static final String urlDocumentation = "file:///android_asset/res/drawable-mdpi/cguf.pdf";
    public static final String urlDocumentationHtml = "file:///android_asset/cguf.html";
    /**
     * Template with one %s filled by the default locale's language code, so a French locale gives
     * fr_regles_confidentialite.html.
     */
    public static final String urlRegleConfidentialite = "file:///android_asset/%s_regles_confidentialite.html";
    public static final String urlLegende4 = "file:///android_asset/res/drawable-mdpi/fxx_gpf_echelle_4.jpg";
    /**
     * Holds the most recently created instance; reactualise() checks it for null before posting a
     * refresh to it.
     */
    public static TelvarelInfosActivity telvarelInfosActivity;

    private static final Logger logger = Logger.getLogger(TelvarelInfosActivity.class);
    private ImageButton bDoc;
    private ImageButton bMailUDID;
    private ImageButton bMailDebug;
    private ImageButton bManuel;
    private ImageButton bNews;
    private ImageButton pageCartes;
    private ImageButton pageAccueil;
    private ImageButton pageCache;
    private ImageButton pageTraces;
    private ImageButton pageReperes;
    private ImageButton page3D;
    private ImageButton pageCloud;
    private ImageButton pageReglesConfidentialite;
    private TextView version;
    private TextView udid;
    private ImageButton bIdIgn;
    private TextView textIdIgn;
    private ImageButton bLegende25;
    private ImageButton bLegende50;
    private ImageButton bLegende100;
    private ImageButton bLegende200;
    private ImageButton bLegende800;
    /**
     * Created in onCreate, so it is bound to the thread running onCreate; reactualise uses it to
     * run update() there.
     */
    private Handler handler;
    static boolean hasVeryHighDensity() {
        return false;
    }
    
    /**
     * Built once in onCreate and shown again on each press of the IdIGN button.
     */
    private DialogueSaisieIdIgn dlgSaisieIdIgn;
    private Button forceQuit;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first so that a reactualise() call from elsewhere can reach this instance as
        // soon as it exists.
        telvarelInfosActivity = this;
        // The layout must be inflated before initIHM, whose findViewById calls would otherwise
        // return null for every view.
        setContentView(R.layout.page_infos);
        handler = new Handler();
        // hasVeryHighDensity returns false, so the orientation stays as the manifest sets it.
        if (TelvarelInfosActivity.hasVeryHighDensity()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        // / initialisation
        initIHM();

        // / Evenements

        // page des news
        bNews.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Starts the news page from TelvarelActivity's static instance rather than from
                // this screen, so that instance must be set when the button is pressed.
                Intent intent = new Intent(TelvarelActivity.telvarelActivity, WebViewNews.class);
                TelvarelActivity.telvarelActivity.startActivity(intent);
            }
        });
        // page des manuel
        bManuel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The target page is handed over through the ModeleCartes singleton and not as an
                // intent extra. TelvarelWebActivity is expected to read it when it starts.
                ModeleCartes.getInstance().setUrlCour(urlManuel);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        // aide de l'accueil
        pageAccueil.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same hand-off as the manual button: the URL is stored in the singleton just
                // before the web activity starts.
                ModeleCartes.getInstance().setUrlCour(urlPageAccueil);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        pageCartes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                ModeleCartes.getInstance().setUrlCour(urlPageCartes);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        pageCache.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().setUrlCour(urlPageCache);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        pageTraces.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().setUrlCour(urlPageTraces);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        pageReperes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().setUrlCour(urlPageReperes);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        page3D.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().setUrlCour(urlPage3D);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        pageCloud.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().setUrlCour(urlPageCloud);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        pageReglesConfidentialite.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The URL is built at click time, so a language change made while this screen is
                // open is taken into account.
                ModeleCartes.getInstance().setUrlCour(String.format(urlRegleConfidentialite, Locale.getDefault().getLanguage()));
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        // documentation
        bDoc.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the HTML conditions page, not the PDF held in urlDocumentation.
                ModeleCartes.getInstance().setUrlCour(urlDocumentationHtml);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelWebActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        bLegende25.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Image buttons store a drawable id in ModeleCartes for TelvarelImageViewActivity:
                // doc_25 maps to ech_2, doc_50 to ech_3, doc_100 to ech_4 and doc_200 to ech_1.
                ModeleCartes.getInstance().setRessourceImageViewCour(R.drawable.ech_2);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelImageViewActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });
        bLegende50.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().setRessourceImageViewCour(R.drawable.ech_3);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelImageViewActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });
        bLegende100.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().setRessourceImageViewCour(R.drawable.ech_4);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelImageViewActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });
        bLegende200.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().setRessourceImageViewCour(R.drawable.ech_1);
                Intent intent = new Intent(TelvarelInfosActivity.this, TelvarelImageViewActivity.class);
                TelvarelInfosActivity.this.startActivity(intent);
            }
        });

        bMailUDID.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The message/rfc822 type narrows the chooser to apps that handle email; the body
				// is the system information text from SystemInfoProvider.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support.android@mail.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "My IUID");
				i.putExtra(Intent.EXTRA_TEXT   , SystemInfoProvider.getSystemInfo(TelvarelInfosActivity.this,true));
				try {
				    // createChooser always shows a picker; ActivityNotFoundException is raised
				    // when nothing can be started, and it is turned into a toast.
				    startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(TelvarelInfosActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
        });

        bMailDebug.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // SEND_MULTIPLE is used because EXTRA_STREAM is given as a list of Uris, even
                // though exactly one is added.
                Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support.android@mail.example" });
                i.putExtra(Intent.EXTRA_SUBJECT, "My debug page");
                i.putExtra(Intent.EXTRA_TEXT, SystemInfoProvider.getSystemInfo(TelvarelInfosActivity.this, true));
                // setFlags replaces any flags already on the intent, leaving only the read grant.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ArrayList<Uri> uris = new ArrayList<Uri>();
                // With the cloud command set to "zipfs", the existing telvarel_data.zip under the
                // root directory is attached instead of a freshly built log archive. Calling
                // equals on the literal copes with a null setting.
                if ("zipfs".equals(SettingsRepository.get(StringSetting.CLOUD_COMMAND))) {
                    File rootFile = new File(TileCache.getTelvarelRootDir(), "telvarel_data.zip");
                    // The authority must match the FileProvider declared in the manifest, and the
                    // file must sit under a path that provider shares. Otherwise getUriForFile
                    // throws IllegalArgumentException.
                    uris.add(0, FileProvider.getUriForFile(TelvarelApplication.getInstance(), "com.telvarel", rootFile));
                } else {
                    // création du zip
                    File logFile  = new File(TileCache.getTelvarelDir(), "log.zip");
                    // The content Uri depends only on the path, so it can be taken before log.zip
                    // is written.
                    Uri u = FileProvider.getUriForFile(TelvarelApplication.getInstance(), "com.telvarel", logFile);
                    ZipOutputStream zo = null;
                    try {
                        // envoi de fichier log
                        zo = new ZipOutputStream(new FileOutputStream(logFile));
                        File eventLogFile = new File(TileCache.getTelvarelDir(), "event.log");
                        File cloudLogFile = new File(TileCache.getTelvarelDir(),  "cloud.log");
                        DatabaseManagerCloud.addFileToZip("log", eventLogFile, zo);
                        DatabaseManagerCloud.addFileToZip("log", cloudLogFile, zo);
                        eventLogFile = new File(TileCache.getTelvarelDir(), "event.log.1");
                        cloudLogFile = new File(TileCache.getTelvarelDir(),  "cloud.log.1");
                        DatabaseManagerCloud.addFileToZip("log", eventLogFile, zo);
                        DatabaseManagerCloud.addFileToZip("log", cloudLogFile, zo);
                    } catch (Exception e) {

                    } finally {
                        // close() finishes the zip by writing its central directory; without it
                        // the attachment would be unreadable. It runs even when adding entries
                        // failed.
                        try {
                            if (zo != null) {
                                zo.flush();
                                zo.close();
                            }
                        } catch (IOException e) {
                            // nothing
                        }
                    }
                    // The Uri is added even if writing failed, in which case a partial or empty
                    // archive is attached.
                    uris.add(0, u);
                }
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                // autorise la lecture des pièces jointes par chaque application de messagerie
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY)) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    for (Uri uri: uris) {
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                try {
                    startActivity(Intent.createChooser(i, "Select. mailer..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(TelvarelInfosActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Champs IdIGN
        if (! EspaceLoisir.getInstance().isIdIGNEmpty()) {
            // With a stored IdIGN, the value is shown and the entry button hidden. When it is
            // empty, the layout's default text and the visible button remain.
            textIdIgn.setText(EspaceLoisir.getInstance().getIdIGN());
            bIdIgn.setVisibility(View.INVISIBLE);
        }

        dlgSaisieIdIgn = new DialogueSaisieIdIgn(this);
        // ****************************************
        // **** Boutton de saisie de l'idIGN ******
        // ****************************************
        bIdIgn.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dlgSaisieIdIgn.show();
            }
        });
    }


    /**
     * Encodes Build.VERSION.RELEASE as major*100 plus the minor: a one-digit minor is scaled by
     * 10, a longer one is used as is. For example "4.4.2" gives 400+40 = 440 and "4.10" gives 410.
     */
    public static int getAndroidReleaseAsInt() {
        String androidOS = Build.VERSION.RELEASE.trim();
        int version = 0;

        // découpage majeur.mineur
        String[] sVersion = androidOS.split("\\.");
        int majeur = 0;
        int mineur = 0;
        try {
            // A non-numeric major leaves 0. With a release such as "11", sVersion has one element,
            // so the minor lookup throws, is caught, and stays 0, giving 1100.
            majeur = Integer.parseInt(sVersion[0]);
        } catch (Exception e) {
        }
        try {
            mineur = Integer.parseInt(sVersion[1]);
        } catch (Exception e) {
        }
        version = majeur * 100 + ((mineur <= 9) ? mineur * 10 : mineur);
        logger.trace("getAndroidReleaseAsInt :  " + version);
        return version;
    }

    /**
     * Returns how many accounts of type com.google AccountManager reports, so 0 means none and any
     * positive value means at least one.
     */
    public static int  deviceHasGoogleAccount(Context context) {
        AccountManager accMan = AccountManager.get(context);
        Account[] accArray = accMan.getAccountsByType("com.google");
        return accArray.length;
    }

    /**
     * Affichage des informations de version unique et de la version courante du
     * programme
     */
    private void initIHM() {
        // /
        this.bNews = (ImageButton) this.findViewById(R.id.bt_news);
        // Every view field is looked up here. The click listeners set in onCreate depend on this
        // running first, or they would be set on null.
        this.bManuel = (ImageButton) this.findViewById(R.id.doc_enligne);
        this.bDoc = (ImageButton) this.findViewById(R.id.termes_utilisation);
        this.bLegende25 = (ImageButton) this.findViewById(R.id.doc_25);
        this.bLegende50 = (ImageButton) this.findViewById(R.id.doc_50);
        this.bLegende100 = (ImageButton) this.findViewById(R.id.doc_100);
        this.bLegende200 = (ImageButton) this.findViewById(R.id.doc_200);
        this.forceQuit = (Button) this.findViewById(R.id.force_exit);

        this.pageAccueil = (ImageButton) this.findViewById(R.id.page_accueil);
        this.pageCartes = (ImageButton) this.findViewById(R.id.page_cartes);
        this.pageCache = (ImageButton) this.findViewById(R.id.page_cache);
        this.pageTraces = (ImageButton) this.findViewById(R.id.page_traces);
        this.pageReperes = (ImageButton) this.findViewById(R.id.page_reperes);
        this.page3D = (ImageButton) this.findViewById(R.id.page_3d);
        this.pageCloud = (ImageButton) this.findViewById(R.id.page_cloud);
        this.pageReglesConfidentialite = (ImageButton) this.findViewById(R.id.regles_confidentialite);
        this.version = (TextView) this.findViewById(R.id.version);
        this.udid = (TextView) this.findViewById(R.id.udid);
        this.bMailUDID = (ImageButton) this.findViewById(R.id.goto_mail_udid);
        this.bMailDebug = (ImageButton) this.findViewById(R.id.page_debug);
        this.bIdIgn = (ImageButton) this.findViewById(R.id.saisie_idign);
        this.textIdIgn = (TextView) this.findViewById(R.id.id_ign);
        // formatage version
        udid.setText(OpenUDID.getVarTelvarelUDID());
        // The identifier and version are set once at creation; onResume and update do not refresh
        // them.
        version.setText(TelvarelActivity.getVersion());
        // ouverture de la page de debug
        forceQuit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TelvarelActivity.telvarelActivity,
                        TelvarelDebugActivity.class);
                // CLEAR_TOP brings an existing TelvarelDebugActivity forward and closes the
                // activities above it instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TelvarelActivity.telvarelActivity.startActivity(intent);
            }
        });
        // The debug button is shown only when the cloud command equals "debug", ignoring case.
        // INVISIBLE keeps its space in the layout.
        if (SettingsRepository.get(StringSetting.CLOUD_COMMAND).equalsIgnoreCase("debug"))
            forceQuit.setVisibility(View.VISIBLE);
        else
            forceQuit.setVisibility(View.INVISIBLE);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the IdIGN field each time the screen returns to the front, for example after
        // the entry dialog or another activity stored a value.
        update();
    }

    /**
     * Only acts when an IdIGN is stored: it shows the value and hides the entry button. It does
     * not clear the text or show the button again if the value later becomes empty.
     */
    public void update() {
        // Champs IdIGN
        if (! EspaceLoisir.getInstance().isIdIGNEmpty()) {
            textIdIgn.setText(EspaceLoisir.getInstance().getIdIGN());
            bIdIgn.setVisibility(View.INVISIBLE);
        }
    }

    // ////////////////////////////////
    public static void reactualise() {
        // Can be called from any thread: the refresh is posted to the instance's handler, so
        // update() touches the views on the handler's thread.
        if (telvarelInfosActivity != null) {
            logger.debug("réactualisation infos");
            try {
                // run() reads the static field again when it executes, so the refresh applies to
                // whichever instance is stored at that moment, not necessarily the one whose
                // handler was used.
                telvarelInfosActivity.handler.post(new Runnable() {
                    public void run() {
                        telvarelInfosActivity.update();
                    }
                });
            } catch (Exception e) {
            }
        } else
            logger.debug("pas de réactualisation");
    }

}
