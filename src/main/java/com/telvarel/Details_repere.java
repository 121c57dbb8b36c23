/*
 * Shows the waypoint that the map model marks as current, lets the user edit it, and keeps every
 * change on that one object. onCreate takes the waypoint once, fills the labels and hidden
 * editors, hides controls that do not apply to the waypoint's type or group, and wires every
 * button. Each edit button swaps a label for its EditText and writes the text back to the waypoint
 * on the second click. A photo capture puts a provisional URI on the waypoint, and
 * onActivityResult then keeps it or restores the old one. A static instance lets reactualise post
 * geolocation text from outside, and a palette export writes a file and then posts a share
 * chooser.
 */
package com.telvarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.share.Location;
import com.telvarel.share.WaypointGPXExporter;
import com.telvarel.share.WaypointToShare;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Color choices from ColorPickerView come back through colorChanged. Altitude results reach this
 * screen through updateAltitude.
 */
public class Details_repere extends Activity implements AltitudeClient, ActivityCompat.OnRequestPermissionsResultCallback,ColorPickerView.OnColorChangedListener {

    /**
     * Set in onCreate and cleared in onDestroy. reactualise reads it, so it is null whenever no
     * details screen is alive.
     */
    public static Details_repere details_repere;
    /**
     * Fetched once in onCreate. Every handler reads and changes this same object, even if the
     * model's current waypoint changes later.
     */
    Repere_pos repcour;

    /**
     * Created in onCreate on the UI thread. exporterPaletteCouleur and reactualise post work to
     * it.
     */
    private Handler handler;

    ImageButton afficher;
    ImageButton sediriger;
    ImageButton masquer;
    ImageButton supprimer;
    ImageButton shareWaypointButton;
    Button btGeolocaliser;
    Button exporterIGN;//Exporter le repere en POI IGN
    Button editerTitre;
    Button editerCouleur;
    Button consoliderAltitude;

    SelectionCoucheDialog dialogueSelectionCouche;
    AlertDialog.Builder builder2;
    AlertDialog dialogueChoisirGroupe;

    AlertDialog colorPicker;
    ColorPickerView colorPickerView;

    Button editerPosition1;
    Button editerPosition2;
    Button editerPosition3;
    Button editerPosition4;

    Button editerCategorie;

    Button editerDoc;
    /**
     * For the doc and title buttons, true means the next click opens the editor and false means it
     * applies the text. onCreate sets all three to true.
     */
    boolean etatBoutonEditerTitre;
    boolean etatBoutonEditerPosition;
    boolean etatBoutonEditerDoc;

    TextView repereTitre;
    TextView repereSousTitre;
    TextView reperePosition1;
    TextView reperePosition2;
    TextView reperePosition3;
    TextView reperePosition4;
    TextView repereCategorie;

    TextView repereAltitude;

    EditText repereTitreEditor;
    EditText repereSousTitreEditor;
    EditText reperePosition1Editor;
    EditText reperePosition2Editor;
    EditText reperePosition3Editor;
    EditText reperePosition4Editor;
    EditText repereDocEditor;

    TextView infoGeoloc;  //Info geoloc du repere
    private Bitmap bmapcour;
    /**
     * Photo URI the waypoint had before a capture. takePhoto sets it and onActivityResult uses it,
     * then sets it back to null.
     */
    private Uri photoAvant;

    TextView repereDoc;

    DialogueSaisieIdIgn dlgSaisieIdIgn;
    AlertDialog dialogueExportIGN;
    ScrollView view;
    static final int VIGNETTE_HEIHT_MAX = 120;
    static final int VIGNETTE_HEIHT_MIN = 60;
    ImageButton reperePhoto;
    ImageButton reperePrendrePhoto;
    ImageButton repereDeletePhoto;
    /**
     * Built once in onCreate. The delete button only shows it.
     */
    AlertDialog dialogConfirmationSuppression;

    @Override
    public void colorChanged(String key,int color) {  //Implemente OnColorChangedListener
        // The button color is read back from the waypoint after setIphColorId, so it shows the
        // value the waypoint actually reports. colorPicker is always set here because this
        // listener is only registered by ouvrirPaletteCouleur.
        logger.debug("colorChanged " + key + " " + color);
        repcour.setIphColorId(color);
        editerCouleur.setBackgroundColor(repcour.getColor());
        colorPicker.dismiss();
        logger.debug("fin colorChanged");
    }

    /**
     * Seeds the picker with the waypoint's current color code and registers this activity, so the
     * choice ends in colorChanged. Only Rep_manuel waypoints wire the color button to this method.
     */
    void ouvrirPaletteCouleur(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        builder.create();
        // Inflated without a parent because the dialog supplies the container for the layout.
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.color_picker, null);
        builder.setView(dialogLayout);
        colorPickerView = dialogLayout.findViewById(R.id.color_picker_view);
        colorPickerView.setCodeColor(repcour.getCodeColor());
        colorPickerView.setColorListener(this);

        // The returned dialog is kept in colorPicker so that colorChanged can dismiss it.
        colorPicker = builder.show();
        colorPicker.show();
    }

    /**
     * Answers the request made in getCameraPermissions, whose request code is 0; requestCode
     * itself is not checked. An empty grantResults array skips the loop and goes straight to
     * takePhoto.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Prend la photo seulement si toutes les permissions sont accordees
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        takePhoto();
    }

    /**
     * Changes the image only when a thumbnail or photo URL exists. With neither, the button keeps
     * whatever it showed, which is why deletePhoto sets the frame bitmap itself.
     */
    void updatePhoto() {
        if (repcour.hasVignette() || repcour.hasUrlPhoto())
            reperePhoto.setImageBitmap(repcour.icone(false));
    }

    /**
     * Adds a ClickableSpan over the same range and with the same flags as the given URLSpan. A
     * click stores the URL as the model's current URL and opens TelvarelWebActivity.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        // The original URLSpan stays in the builder, so both spans cover the range.
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                logger.debug(" 2 " + span.toString());
                ModeleCartes.getInstance().setUrlCour(span.getURL());
                Intent intent = new Intent(Details_repere.this, TelvarelWebActivity.class);
                // Started through the main activity's static instance, while the intent itself
                // names this activity as its context.
                TelvarelActivity.telvarelActivity.startActivity(intent);
            }
        };
        logger.debug(" 1 " + span.getURL() + " " + start + " " + end + " " + flags);
        strBuilder.setSpan(clickable, start, end, flags);
    }

    /**
     * Notes are rendered as HTML only when the current group is the espace loisir group. Any other
     * group gets plain text, so markup shows literally.
     */
    protected void setTextInfo(TextView tv, String texte) { if (ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.isGroupeReperesCourEspaceLoisir()) this.setTextViewHTML(tv, texte); else tv.setText(texte); }
    /**
     * A null text becomes an empty one before parsing. For example, "<a href='u'>site</a>" gives
     * the text "site" with one URLSpan over 0 to 4, and makeLinkClickable adds a ClickableSpan
     * over 0 to 4.
     */
    protected void setTextViewHTML(TextView text, String html)  {
        logger.debug(" 4 " + html);
        if (html == null)
            html = "";
        CharSequence sequence = Html.fromHtml(html);
        logger.debug(" 5 "+sequence);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Spans are collected over the whole parsed length, so every link in the text is handled.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        logger.debug(" 3 " + strBuilder + " " + urls.length);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
    }

    /**
     * Deletes the content behind the photo URI, clears the photo on the waypoint, frees the bitmap
     * and shows the empty frame. An exception at any step is logged and skips the steps after it;
     * for example, a failed delete leaves removePhoto uncalled.
     */
    void deletePhoto(Repere_pos cur) {
        try {
            if (cur.photo != null) TelvarelApplication.getInstance().getContentResolver().delete(cur.photo, null, null);
            cur.removePhoto();
            if (bmapcour != null) bmapcour.recycle();
            bmapcour = null;
            reperePhoto.setImageBitmap(BitmapPool.bCadre);
            view.invalidate();
        } catch (Exception e) {
            logger.debug("supprime_repere " + e);
        }
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it asks with request code 0 and
     * returns false, and the capture then starts from onRequestPermissionsResult.
     */
    boolean getCameraPermissions(){
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (listPermissionsNeeded.size() > 0){
            // The list holds exactly one entry here, so the one-slot array is filled and used as
            // is.
            String[] permissionsToRequest = listPermissionsNeeded.toArray(new String[1]);
            ActivityCompat.requestPermissions(this, permissionsToRequest, 0);
            return false;
        } else return true;
    }

    /**
     * exporterPaletteCouleur sets these and mailExportGPX reads exportfile on the handler.
     */
    com.telvarel.MyFile myExportFile;
    File exportfile;

    /**
     * Writes the palette XML into a DataSauvegardees stream, whose cloud flag comes from
     * Cloud.isActive. It then names the file "palette_" plus a short date and saves it in the
     * public waypoint folder. An IOException raised before the MyFile is built returns null.
     */
    MyFile _exportPaletteCouleur() {
        MyFile current = null;
        try
        {
            Mag_reperes_traces_file.DataSauvegardees data = new Mag_reperes_traces_file.DataSauvegardees(Cloud.isActive());

            OutputStreamWriter out = new OutputStreamWriter(data.sdata);
            String xml = PaletteCouleur.getInstance().toXml();

            out.write(xml, 0, xml.length());
            out.close();

            StringBuffer strBuf = new StringBuffer();
            // format appends the date into strBuf and returns that same buffer, so the name is
            // "palette_", the formatted date and ".gpx".
            String filename = "palette_" + (Mag_reperes_traces.FORMAT_DATE_MINI.format(new Date(), strBuf, new FieldPosition(0)).toString()) + ".gpx";

            current = new MyFile(Cloud.isActive(), filename, filename, data);
            current.saveIn(DatabaseManagerCloud.public_reperes, true);
        } catch (IOException e) {
            logger.trace("export liste traces gpx " + e);
        }
        return current;
    }

    /**
     * When _exportPaletteCouleur returns null, getTheFile throws, the catch logs it and exportfile
     * stays null. Nothing is then posted.
     */
    @Override
    public void exporterPaletteCouleur() {
        exportfile = null;
        try {
            myExportFile = _exportPaletteCouleur();
            exportfile = myExportFile.getTheFile();
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("export gpx " + e);
        }
        // Posting puts the chooser on the UI thread's queue after this call returns.
        if (exportfile != null)
            handler.post(new Runnable() {
                public void run() {
                    mailExportGPX();
                }
            });
    }

    /**
     * Marks the model's export as not yet saved, then offers the file through ACTION_SEND with a
     * content URI. It adds an in-app "save local and cloud" entry ahead of the apps the system
     * finds.
     */
    void mailExportGPX() {
        ModeleCartes.getInstance().setFichierExportEnregistre(false);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"...@..."});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Export GPX");
        emailIntent.setType("text/xml+gpx");
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The file is exposed through the "com.telvarel" FileProvider authority. A path outside
        // that provider's configured roots makes getUriForFile throw.
        Uri fileUri = FileProvider.getUriForFile(TelvarelApplication.getInstance(), "com.telvarel", exportfile);

        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);

        try {
            List<Parcelable> intentList = new ArrayList<>();

            // The directory picker receives the file's name and the type "REPERE" rather than the
            // URI.
            Intent intent = new Intent(TelvarelApplication.getInstance(), TelvarelDirectoryPickerActivity.class);
            intent.putExtra("FILENAME", exportfile.getName());
            intent.putExtra("TYPE","REPERE");
            intentList.add(new LabeledIntent(intent, "com.telvarel", "Enregistrer local et cloud", R.drawable.icon));

            logger.debug(intentList.toString());

            // Each package that can handle the send intent gets an explicit read grant on the URI,
            // in addition to the flag set on the intent.
            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Intent chooserIntent = Intent.createChooser(emailIntent, "Choisissez une application de partage :");
            // EXTRA_INITIAL_INTENTS puts the labeled directory picker entry into the chooser next
            // to the resolved apps.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no sharing app clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repere_detail);

        // Very high density screens have their orientation fixed so that the sensor does not
        // rotate them.
        if (TelvarelInfosActivity.hasVeryHighDensity())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        handler = new Handler();

        // Registering here lets reactualise reach this screen until onDestroy clears it.
        details_repere = this;

        dialogueSelectionCouche = new SelectionCoucheDialog(this);

        view = (ScrollView) findViewById(R.id.repere_detail);

        Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

        // Every later step reads this waypoint, so it must be fetched before any label is filled.
        repcour = mag.getRepereCour();  //recupere le repere courant
        repereTitre = (TextView) findViewById(R.id.repere_titre);
        repereSousTitre = (TextView) findViewById(R.id.repere_sous_titre);
        repereCategorie = (TextView) findViewById(R.id.repere_categorie);
        reperePosition1 = (TextView) findViewById(R.id.repere_position1);
        reperePosition2 = (TextView) findViewById(R.id.repere_position2);
        reperePosition3 = (TextView) findViewById(R.id.repere_position3);
        reperePosition4 = (TextView) findViewById(R.id.repere_position4);
        repereDoc = (TextView) findViewById(R.id.repere_doc);
        repereAltitude = (TextView) findViewById(R.id.repere_altitude);
        reperePhoto = (ImageButton) findViewById(R.id.repere_photo);
        repereDeletePhoto = (ImageButton) findViewById(R.id.repere_delete_photo);
        reperePrendrePhoto = (ImageButton) findViewById(R.id.repere_prendre_photo);

        repereTitreEditor = (EditText) findViewById(R.id.repere_titre_editor);
        repereSousTitreEditor = (EditText) findViewById(R.id.repere_sous_titre_editor);

        reperePosition1Editor = (EditText) findViewById(R.id.repere_position1_editor);
        reperePosition2Editor = (EditText) findViewById(R.id.repere_position2_editor);
        reperePosition3Editor = (EditText) findViewById(R.id.repere_position3_editor);
        reperePosition4Editor = (EditText) findViewById(R.id.repere_position4_editor);
        repereDocEditor = (EditText) findViewById(R.id.repere_doc_editor);

        editerCouleur=findViewById(R.id.repere_couleur);
        editerCouleur.setBackgroundColor(repcour.getColor());

        // Editors start hidden behind their labels. Each edit button shows its editor on the first
        // click.
        repereTitreEditor.setVisibility(View.INVISIBLE);
        repereSousTitreEditor.setVisibility(View.INVISIBLE);
        reperePosition1Editor.setVisibility(View.INVISIBLE);
        reperePosition2Editor.setVisibility(View.INVISIBLE);
        reperePosition3Editor.setVisibility(View.INVISIBLE);
        reperePosition4Editor.setVisibility(View.INVISIBLE);
        repereDocEditor.setVisibility(View.INVISIBLE);

        repereTitre.setText(repcour.titre);
        repereSousTitre.setText(repcour.sous_titre);
        repereCategorie.setText(repcour.getCategorieName());

        // Photo buttons are set up after the image. Avalanche data waypoints lose the take and
        // delete buttons, but a tap on the image still opens the viewer.
        updatePhoto();

        if (Mag_reperes_traces.isCategorieRepereDataAvalanche(repcour.getCategorieId())) {
            reperePrendrePhoto.setVisibility(View.INVISIBLE);
            repereDeletePhoto.setVisibility(View.INVISIBLE);
        }

        reperePrendrePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getCameraPermissions())
                    takePhoto();
            }
        });

        repereDeletePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deletePhoto(repcour);
            }
        });

        reperePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.debug("setOnClickListener " + (repcour.photo != null ? repcour.photo.toString() : "null"));
                // Only a non-null photo URI opens the viewer; a tap without one does nothing.
                if (repcour.photo != null) showPhotoInViewer(repcour.photo);
            }
        });

        // affiche_format takes a format index: 0, 1, 2 or 3 (3 when MGRS is active, else 2), and
        // 4. The same choice is repeated in each position handler.
        reperePosition1.setText(repcour.position.affiche_format(0));

        reperePosition2.setText(repcour.position.affiche_format(1));
        if (Geo_coords.mgrs_actif)
            reperePosition3.setText(repcour.position.affiche_format(3));
        else
            reperePosition3.setText(repcour.position.affiche_format(2));

        reperePosition4.setText(repcour.position.affiche_format(4));

        // The auto-link mask and LinkMovementMethod apply to text set later, such as after a doc
        // edit, and make its links clickable.
        setTextInfo(repereDoc, repcour.getInfosNotes());
        repereDoc.setLinksClickable(true);
        repereDoc.setAutoLinkMask(Linkify.WEB_URLS);
        repereDoc.setMovementMethod(LinkMovementMethod.getInstance());

        // In the espace loisir group the raw altitude string is shown. Elsewhere, and in
        // updateAltitude, the regular one is used.
        if (mag.isGroupeReperesCourEspaceLoisir())
            repereAltitude.setText(repcour.getAltitudeBruteAsString());
        else
            repereAltitude.setText(repcour.getAltitudeAsString());

        editerTitre = (Button) findViewById(R.id.repere_editer_titre);

        afficher = (ImageButton) findViewById(R.id.repere_afficher);
        sediriger = (ImageButton) findViewById(R.id.repere_sediriger);

        masquer = (ImageButton) findViewById(R.id.repere_masquer);
        supprimer = (ImageButton) findViewById(R.id.repere_supprimer);
        shareWaypointButton = (ImageButton) findViewById(R.id.shareWaypointButton);

        editerPosition1 = (Button) findViewById(R.id.repere_editer_position1);
        editerPosition2 = (Button) findViewById(R.id.repere_editer_position2);
        editerPosition3 = (Button) findViewById(R.id.repere_editer_position3);
        editerPosition4 = (Button) findViewById(R.id.repere_editer_position4);

        editerCategorie = (Button) findViewById(R.id.repere_editer_categorie);

        editerDoc = (Button) findViewById(R.id.repere_editer_doc);

        consoliderAltitude = (Button) findViewById(R.id.consolidate_altitude);

        // Only Rep_manuel waypoints can have their position edited. A negative LAMBERT setting
        // also hides the fourth edit button, although that line is still displayed.
        if (!(repcour instanceof Rep_manuel)) {
            editerPosition1.setVisibility(View.INVISIBLE);
            editerPosition2.setVisibility(View.INVISIBLE);
            editerPosition3.setVisibility(View.INVISIBLE);
            editerPosition4.setVisibility(View.INVISIBLE);
        } else if (SettingsRepository.get(IntSetting.LAMBERT) < 0) editerPosition4.setVisibility(View.INVISIBLE);

        // The category button is hidden when no custom group exists or when the waypoint cannot be
        // deleted. Later group checks can hide it again.
        if (!ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.hasCustomRepereGroup())
            editerCategorie.setVisibility(View.INVISIBLE);

        if (!repcour.isSupprimable()) editerCategorie.setVisibility(View.INVISIBLE);

        logger.debug("rep\u00e8re espace loisir ? " + (repcour instanceof RepereEspaceLoisir ? "vrai" : "faux"));

        // Both branches hide the same four controls: title and doc editing, category change, and
        // deletion.
        if (mag.isGroupeReperesCourEspaceLoisir()) {
            editerTitre.setVisibility(View.INVISIBLE);
            editerDoc.setVisibility(View.INVISIBLE);
            editerCategorie.setVisibility(View.INVISIBLE);
            supprimer.setVisibility(View.INVISIBLE);
        } else if (mag.isGroupeReperesCourDataAvalanche() || mag.isGroupeReperesCourTerritoires()) {
            editerTitre.setVisibility(View.INVISIBLE);
            editerDoc.setVisibility(View.INVISIBLE);
            editerCategorie.setVisibility(View.INVISIBLE);
            supprimer.setVisibility(View.INVISIBLE);
        }

        // Editors are prefilled so that a first click shows the current values. The position
        // editors are also refilled from the labels on each opening.
        repereTitreEditor.setText(repcour.titre);
        repereSousTitreEditor.setText(repcour.sous_titre);
        reperePosition1Editor.setText(reperePosition1.getText());
        reperePosition2Editor.setText(reperePosition2.getText());
        reperePosition3Editor.setText(reperePosition3.getText());
        reperePosition4Editor.setText(reperePosition4.getText());
        repereDocEditor.setText(repcour.getInfosNotes());

        etatBoutonEditerTitre = true;
        etatBoutonEditerPosition = true;
        etatBoutonEditerDoc = true;
        // The eye icon starts in step with the waypoint's visibility and is updated on each
        // toggle.
        if (repcour.getVisible())
            masquer.setImageBitmap(BitmapPool.bVisible);
        else
            masquer.setImageBitmap(BitmapPool.bInvisible);

        // This activity is passed as the AltitudeClient, and the new altitude comes back through
        // updateAltitude.
        consoliderAltitude.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                repcour.consolider_altitude(Details_repere.this);
            }
        });

        // A click opens the line's editor when it is hidden, else parses its text. Text that does
        // not parse gives null: the position stays as it was and the label keeps its old text.
        editerPosition1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (reperePosition1Editor.getVisibility() != View.VISIBLE) {
                    reperePosition1Editor.setText(reperePosition1.getText());
                    reperePosition1Editor.setVisibility(View.VISIBLE);
                    reperePosition1.setVisibility(View.INVISIBLE);
                    editerPosition1.setText("OK");
                } else {
                    reperePosition1Editor.setVisibility(View.INVISIBLE);
                    reperePosition1.setVisibility(View.VISIBLE);
                    editerPosition1.setText("Edit");
                    LocationCoordinate2D c = Geo_coords.texte_vers_lat_lon(reperePosition1Editor.getText().toString());

                    if (c != null) {
                        Geo_coords p = new Geo_coords(c);

                        repcour.setPosition(p,false);
                        // The waypoint's descriptor, when present, follows the new position too.
                        if (repcour.poiData != null)
                            repcour.poiData.updatePosition(p);
                        reperePosition1.setText(repcour.position.affiche_format(0));
                        reperePosition2.setText(repcour.position.affiche_format(1));
                        reperePosition3.setText(repcour.position.affiche_format(Geo_coords.mgrs_actif ? 3 : 2));
                        reperePosition4.setText(repcour.position.affiche_format(4));
                    }
                }
                // The branch above is chosen from the editor's visibility, not from this flag.
                etatBoutonEditerPosition = !etatBoutonEditerPosition;
            }
        });

        // Same cycle as the first line, but it parses the second line's text. A parsed value
        // refreshes all four labels from the new position.
        editerPosition2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (reperePosition2Editor.getVisibility() != View.VISIBLE) {
                    reperePosition2Editor.setText(reperePosition2.getText());
                    reperePosition2Editor.setVisibility(View.VISIBLE);
                    reperePosition2.setVisibility(View.INVISIBLE);
                    editerPosition2.setText("OK");
                } else {
                    reperePosition2Editor.setVisibility(View.INVISIBLE);
                    reperePosition2.setVisibility(View.VISIBLE);
                    editerPosition2.setText("Edit");
                    LocationCoordinate2D c = Geo_coords.texte_vers_lat_lon(reperePosition2Editor.getText().toString());

                    if (c != null) {
                        Geo_coords p = new Geo_coords(c);
                        repcour.setPosition(p,false);
                        if (repcour.poiData != null)
                            repcour.poiData.updatePosition(p);
                        reperePosition1.setText(repcour.position.affiche_format(0));
                        reperePosition2.setText(repcour.position.affiche_format(1));
                        reperePosition3.setText(repcour.position.affiche_format(Geo_coords.mgrs_actif ? 3 : 2));
                        reperePosition4.setText(repcour.position.affiche_format(4));
                    }
                }
                etatBoutonEditerPosition = !etatBoutonEditerPosition;
            }
        });

        // Same cycle for the third line, which holds the MGRS or the alternate format depending on
        // Geo_coords.mgrs_actif.
        editerPosition3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (reperePosition3Editor.getVisibility() != View.VISIBLE) {
                    reperePosition3Editor.setText(reperePosition3.getText());
                    reperePosition3Editor.setVisibility(View.VISIBLE);
                    reperePosition3.setVisibility(View.INVISIBLE);
                    editerPosition3.setText("OK");
                } else {
                    reperePosition3Editor.setVisibility(View.INVISIBLE);
                    reperePosition3.setVisibility(View.VISIBLE);
                    editerPosition3.setText("Edit");
                    LocationCoordinate2D c = Geo_coords.texte_vers_lat_lon(reperePosition3Editor.getText().toString());

                    if (c != null) {
                        Geo_coords p = new Geo_coords(c);
                        repcour.setPosition(p,false);
                        if (repcour.poiData != null)
                            repcour.poiData.updatePosition(p);
                        reperePosition1.setText(repcour.position.affiche_format(0));
                        reperePosition2.setText(repcour.position.affiche_format(1));
                        reperePosition3.setText(repcour.position.affiche_format(Geo_coords.mgrs_actif ? 3 : 2));
                        reperePosition4.setText(repcour.position.affiche_format(4));
                    }
                }
                etatBoutonEditerPosition = !etatBoutonEditerPosition;
            }
        });

        // Same cycle for the fourth line. Its button is hidden when LAMBERT is negative.
        editerPosition4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (reperePosition4Editor.getVisibility() != View.VISIBLE) {
                    reperePosition4Editor.setText(reperePosition4.getText());
                    reperePosition4Editor.setVisibility(View.VISIBLE);
                    reperePosition4.setVisibility(View.INVISIBLE);
                    editerPosition4.setText("OK");
                } else {
                    reperePosition4Editor.setVisibility(View.INVISIBLE);
                    reperePosition4.setVisibility(View.VISIBLE);
                    editerPosition4.setText("Edit");
                    LocationCoordinate2D c = Geo_coords.texte_vers_lat_lon(reperePosition4Editor.getText().toString());

                    if (c != null) {
                        Geo_coords p = new Geo_coords(c);
                        repcour.setPosition(p,false);
                        if (repcour.poiData != null)
                            repcour.poiData.updatePosition(p);
                        reperePosition1.setText(repcour.position.affiche_format(0));
                        reperePosition2.setText(repcour.position.affiche_format(1));
                        reperePosition3.setText(repcour.position.affiche_format(Geo_coords.mgrs_actif ? 3 : 2));
                        reperePosition4.setText(repcour.position.affiche_format(4));
                    }
                }
                etatBoutonEditerPosition = !etatBoutonEditerPosition;
            }
        });

        // On confirm the notes are saved on the waypoint and rendered again through setTextInfo,
        // so the group decides between HTML and plain text.
        editerDoc.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (etatBoutonEditerDoc) {
                    repereDocEditor.setVisibility(View.VISIBLE);
                    repereDoc.setVisibility(View.INVISIBLE);
                    editerDoc.setText("OK");
                } else {
                    repereDocEditor.setVisibility(View.INVISIBLE);
                    repereDoc.setVisibility(View.VISIBLE);
                    editerDoc.setText("Edit");
                    String infosNotes = repereDocEditor.getText().toString();
                    repcour.setInfosNotes(infosNotes);
                    setTextInfo(repereDoc, infosNotes);
                }
                etatBoutonEditerDoc = !etatBoutonEditerDoc;
            }
        });

        // Title and subtitle are edited together. On confirm both are written to the waypoint and
        // to their labels, even when unchanged.
        editerTitre.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (etatBoutonEditerTitre) {
                    repereTitreEditor.setVisibility(View.VISIBLE);
                    repereSousTitreEditor.setVisibility(View.VISIBLE);
                    repereTitre.setVisibility(View.INVISIBLE);
                    repereSousTitre.setVisibility(View.INVISIBLE);
                    editerTitre.setText("OK");
                } else {
                    repereTitreEditor.setVisibility(View.INVISIBLE);
                    repereSousTitreEditor.setVisibility(View.INVISIBLE);
                    repereTitre.setVisibility(View.VISIBLE);
                    repereSousTitre.setVisibility(View.VISIBLE);
                    editerTitre.setText("Edit");
                    String titre = repereTitreEditor.getText().toString();
                    repcour.setTitre(titre);
                    repereTitre.setText(titre);
                    String sous_titre = repereSousTitreEditor.getText().toString();
                    repcour.setSousTitre(sous_titre);
                    repereSousTitre.setText(sous_titre);
                }
                etatBoutonEditerTitre = !etatBoutonEditerTitre;
            }
        });

        // dialogueChoisirGroupe is built later in onCreate, before any click can happen. The
        // custom group check is made again at click time.
        editerCategorie.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mag.hasCustomRepereGroup()) dialogueChoisirGroupe.show();
            }
        });

        // Only Rep_manuel waypoints get a click handler here. On other waypoints the button just
        // shows the color.
        if (repcour instanceof Rep_manuel) editerCouleur.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                logger.debug("set color");
                ouvrirPaletteCouleur();
             }
        });

        // Nothing happens while the measuring tool's cursor belongs to this waypoint.
        // toggleVisible returns the new state, which chooses between showing and hiding the
        // waypoint on the map and the matching icon.
        masquer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!OutilMesure.getInstance().isCurseurDe(repcour)) {
                    if (repcour.toggleVisible()) {
                        mag.affiche_repere(repcour);
                        masquer.setImageBitmap(BitmapPool.bVisible);
                    } else {
                        mag.masque_repere(repcour);
                        masquer.setImageBitmap(BitmapPool.bInvisible);
                    }
                }
            }
        });

        // The waypoint becomes the layer's current cursor before the layer choice dialog opens for
        // it.
        afficher.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModeleCartes.getInstance().getCoucheTrace().curseurCour = repcour;
                dialogueSelectionCouche.go(repcour);
            }
        });

        sediriger.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Builds a google.navigation URI from latitude then longitude. If no app handles
                // it, nothing is opened.
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+ (repcour.position.getLatitude())+","+(repcour.position.getLongitude())));
                try {
                    startActivity(navigation);
                } catch (ActivityNotFoundException e) {
                    logger.debug("navigation " + e);
                }
            }
        });

        // On confirm, the same cursor guard applies. The photo is deleted before the waypoint is
        // removed, and super.onBackPressed closes this screen. Cancel only dismisses the dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(TelvarelApplication.getInstance().getString(R.string.supprimer_repere)).setCancelable(false).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!OutilMesure.getInstance().isCurseurDe(repcour)){
                            deletePhoto(repcour);
                            mag.supprime_repere(repcour);
                            Details_repere.super.onBackPressed();
                        }
                    }
                })
                .setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dialogConfirmationSuppression = builder.create();

        supprimer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialogConfirmationSuppression.show();
            }
        });

        shareWaypointButton.setImageBitmap(BitmapPool.bExportIV);
        // Sharing goes through shareWaypoint and WaypointGPXExporter, separate from the palette
        // export.
        shareWaypointButton.setOnClickListener(v -> {
            shareWaypoint();
        });

        // Lists the custom categories. The index chosen is passed to moveRepereDansGroupe, and the
        // label is then refreshed from the waypoint.
        builder2 = new AlertDialog.Builder(this);
        builder2.setTitle(TelvarelApplication.getInstance().getString(R.string.deplacer_repere));
        builder2.setItems(mag.getCategoriePerso(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mag.moveRepereDansGroupe(repcour, item);
                repereCategorie.setText(repcour.getCategorieName());
            }
        });

        dialogueChoisirGroupe = builder2.create();

        // The selected index is looked up in code_catpoi, so that array must hold the same entries
        // in the same order as libelle_catpoi. The choice starts at 0, and a false return from
        // pushPoi shows a toast.
        dialogueExportIGN = new AlertDialog.Builder(this).setTitle(TelvarelApplication.getInstance().getString(R.string.texte_choix_catpoi)).setSingleChoiceItems(R.array.libelle_catpoi, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                // Set the action buttons
                .setPositiveButton(TelvarelApplication.getInstance().getString(R.string.exporter), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        String catpoi = TelvarelApplication.getInstance().getResources().getStringArray(R.array.code_catpoi)[selectedPosition];
                        if (!EspaceLoisir.getInstance().pushPoi(repcour, catpoi))
                            Toast.makeText(TelvarelActivity.telvarelActivity, "Probl\u00e8me id IGN", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("Annuler", null).create();

        dlgSaisieIdIgn = new DialogueSaisieIdIgn(this);

        exporterIGN = (Button) findViewById(R.id.repere_exporter_ign);
        boolean cacheBouton;
        // The IGN export is hidden for waypoints already in the IGN category and for avalanche
        // data waypoints.
        if (Mag_reperes_traces.isIgnWaypointCategory(repcour.getCategorieId()) || Mag_reperes_traces.isCategorieRepereDataAvalanche(repcour.getCategorieId())) cacheBouton = true;
        else cacheBouton = false;
        if (cacheBouton) exporterIGN.setVisibility(View.INVISIBLE);

        exporterIGN.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With no IGN id stored, the user is asked for one first. The export dialog opens
                // only once an id exists.
                if (EspaceLoisir.getInstance().isIdIGNEmpty()) dlgSaisieIdIgn.show();
                else dialogueExportIGN.show();
            }
        });

        infoGeoloc = (TextView) findViewById(R.id.info_geoloc);
        infoGeoloc.setText(repcour.getInfosGeoloc());

        btGeolocaliser = (Button) findViewById(R.id.geolocaliser);
        // When demandeLocalisation returns true, the old geolocation text is cleared at once.
        // reactualise can later fill the label again.
        btGeolocaliser.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (new IGN_OLS_inverse().demandeLocalisation(repcour)) {
                    repcour.clearInfosGeoloc();
                    infoGeoloc.setText("");
                }
            }
        });

        logger.debug("fin onCreate");
    }

    /**
     * Packs the waypoint's fields into a WaypointToShare. The anchor, not position, supplies the
     * coordinates, and they are narrowed to float; near 45 degrees a float's step is about 3.8e-6
     * degree, roughly 0.4 m.
     */
    private void shareWaypoint() {
        Repere_pos repere = repcour;

        WaypointToShare waypointToShare = new WaypointToShare(
                repere.getDescription(),
                repere.date,
                repere.getCategorieName(),
                repere.getSous_titre(),
                new Location(
                        (float) repere.getAnchor().getLatitude(),
                        (float) repere.getAnchor().getLongitude()
                ),
                repere.getInfosNotes(),
                repere.getUriPhoto()
        );

        WaypointGPXExporter.INSTANCE.shareWaypoint(this, waypointToShare);
    }

    static final private Logger logger = Logger.getLogger(Details_repere.class);

    /**
     * The update runs on the main activity's UI thread, so the caller can be on any thread. It
     * always uses the regular altitude string, even where onCreate showed the raw one.
     */
    public void updateAltitude() {
        TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
            public void run() {
                repereAltitude.setText(repcour.getAltitudeAsString());
            }
        });
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Static, so other screens can call it. The URI is passed through the model rather than the
     * intent, and the viewer is started from the main activity. Failures are only logged.
     */
    static public void showPhotoInViewer(Uri photo) {
        ModeleCartes.getInstance().setUriImageViewCour(photo);
        try {
            Intent intent = new Intent(TelvarelActivity.telvarelActivity, TelvarelImageViewActivity.class);
            TelvarelActivity.telvarelActivity.startActivity(intent);
        } catch (Exception e) {
            logger.debug("" + e);
        }
    }

    /**
     * The camera is launched only when a target URI could be made.
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        Uri uriAvant = null;

        // Below this release value the photo goes to a public Pictures/Telvarel file shared
        // through the FileProvider. Above it, the file is created through ExternalFileManager. A
        // failure there leaves the URI null, and no camera is launched.
        if (TelvarelInfosActivity.getAndroidReleaseAsInt() < 1000) {
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File currentDir = new File(picturesDir, "Telvarel");

            if (!currentDir.exists()) {
                currentDir.mkdir();
            }

            // The name uses seconds since the epoch, so two captures in the same second get the
            // same name.
            file = new File(currentDir, "iphign" + System.currentTimeMillis() / 1000 + ".jpg");
            // The second argument false makes the file readable by everyone, not just the owner.
            file.setReadable(true, false);

            uriAvant = FileProvider.getUriForFile(TelvarelApplication.getInstance(), "com.telvarel", file);
        } else
            try {
                uriAvant = ExternalFileManager.getExternalPhotosDirectory(this).createFile("image/jpg", "iphign" + System.currentTimeMillis() / 1000 + ".jpg").getUri();
            } catch (Exception e) {
            }

        // setFlags replaces any flags already on the intent. The write grant is added only on the
        // older branch below.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (uriAvant != null) {
            logger.debug("Photo URI previsionelle : " + uriAvant.getPath() + " " + uriAvant.hashCode());
            // On these releases the grant flags act on URIs in ClipData, so the output URI is also
            // placed there.
            if (Build.VERSION.SDK_INT <= 21) {
                //noinspection NewApi
                intent.setClipData(ClipData.newRawUri("", uriAvant));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriAvant);

            // The previous photo is kept until the camera returns. It is deleted after a
            // successful capture and restored after a cancelled one.
            photoAvant = repcour.photo;
            // The waypoint already points to the new URI while the camera runs. onActivityResult
            // undoes this when the capture fails.
            repcour.setUriPhoto(uriAvant);

            // Request code 0 matches the capture case in onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult " + requestCode + " " + resultCode);
        // A non-OK camera result restores the waypoint's previous photo URI; other requests leave it.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 0:
                    logger.debug("onActivityResult1");
                    if (photoAvant != null) {
                        Uri nouvelle = repcour.photo;
                        repcour.setUriPhoto(photoAvant);
                        deletePhoto(repcour);
                        repcour.setUriPhoto(nouvelle);
                        photoAvant = null;
                    }
                    updatePhoto();
                    view.invalidate();
                    logger.trace("Photo enregistr\u00e9e " + repcour.photo.getPath());
                    break;
                // Results for the photos directory request go to ExternalFileManager.
                case ExternalFileManager.REQUETE_PHOTOS:
                    ExternalFileManager.onResultCreateExternalDirectory(this, requestCode, data);
                    break;
            }
        else if (requestCode == 0) {
            repcour.setUriPhoto(photoAvant);
            photoAvant = null;
            logger.trace("Erreur photo " + resultCode);
        }
    }

    void updateInfosGeoLoc(String infos) {
        infoGeoloc.setText(infos);
    }

    /**
     * Static and callable from any thread: the update is posted to the screen's handler. The
     * runnable checks the instance again because the screen can be destroyed before it runs, and
     * errors from posting are ignored.
     */
    public static void reactualise(final String infosGeoloc) {
        if (details_repere != null) {
            logger.debug("r\u00e9actualisation d\u00e9tails repere");
            try {
                details_repere.handler.post(new Runnable() {
                    public void run() {
                        if (details_repere != null)
                            details_repere.updateInfosGeoLoc(infosGeoloc);
                    }
                });
            } catch (Exception e) {
            }
        } else logger.debug("pas de r\u00e9actualisation");
    }

    /**
     * Clearing the static instance stops reactualise from posting to this screen.
     */
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy Details_repere");
        details_repere = null;
    }
}
