/*
 * Edits the guidance data of one beacon in a modal dialog: its audio message, its pre-announcement
 * distance and its beacon type. The constructor inflates the layout, loads the beacon's current
 * values through update(), wires the widgets and builds the dialog, and show() then displays it.
 * Radio changes and message edits only touch working fields of this object. Nothing reaches the
 * beacon until OK copies them into it and asks the route's guidance data to refresh its beacon
 * list. The message list is the one held by the Guidage instance, so adding or deleting here edits
 * that list itself.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogueDonneesGuidage {
    private static final Logger logger = Logger.getLogger("DialogueDonneesGuidage");

    /**
     * Maps each distance radio button id to its trigger distance value, which the distance group's
     * listener reads; the four entries are filled in the constructor.
     */
    HashMap<Integer, Float> tableIdDistancePre = new HashMap<>();
    /**
     * Maps each of the two type radio button ids to the beacon type code 0 or 1; the same code is
     * used elsewhere as a child index into the type group.
     */
    HashMap<Integer, Byte> tableIdTypeBalise  = new HashMap<>();

    /**
     * Type button currently highlighted, kept so its background can be cleared when another type
     * is checked.
     */
    RadioButton typeBaliseCour;
    RadioButton distancepreCour;

    /**
     * Working copies of the distance and type chosen in the dialog; they are written to the beacon
     * only when OK is pressed, so Cancel leaves it unchanged.
     */
    float valeurDistancePreCour;
    byte valeurTypeBalise;

    RadioGroup typeBalise;
    RadioGroup distancepre;
    Spinner listemessages;
    ClearableEditText nouveauMessage;
    ImageButton clearMessage;
    Button validerMessage;
    Button enoncerMessage;

    int indiceMessageCour;
    String messageCour;

    point_trace pointCour;

    DonneesGuidage.GuidageBalise donneesGuidage;
    DonneesGuidage donneesGuidagesTrace;

    AlertDialog dialogueSaisie;
    /**
     * True until the spinner's first selection callback, which is skipped so it does not overwrite
     * the beacon's own message loaded by update().
     */
    boolean prem = true;

    /**
     * Copies the beacon's message, type and distance into the working fields and the widgets. The
     * fields are set directly rather than through the radio listeners, because when called from
     * the constructor update() runs before those listeners are attached. Both groups are checked
     * by child index: codeDistance() gives the index for distance, and the type code itself gives
     * it for type.
     */
    void update(){
        messageCour = donneesGuidage.messageAudio;
        nouveauMessage.setText(messageCour);
        valeurTypeBalise = donneesGuidage.typeBalise;
        valeurDistancePreCour = donneesGuidage.distanceDeclenchement;
        ((RadioButton)distancepre.getChildAt(donneesGuidage.codeDistance())).setChecked(true);
        ((RadioButton)typeBalise.getChildAt(donneesGuidage.typeBalise)).setChecked(true);
        ((RadioButton)typeBalise.getChildAt(donneesGuidage.typeBalise)).invalidate();
    }

    /**
     * Takes the point being edited, the beacon's guidance data and the route's guidance data that
     * owns the beacon list. Order matters here: widgets are looked up, the tables filled and
     * update() run before any listener is registered, and the OK and Cancel handlers can only be
     * bound once the dialog is shown.
     */
    DialogueDonneesGuidage(point_trace pcour, DonneesGuidage.GuidageBalise dg, DonneesGuidage guidagetrace) {
        pointCour = pcour;
        donneesGuidagesTrace = guidagetrace;
        donneesGuidage = dg;

        LayoutInflater inflater = (LayoutInflater) TelvarelApplication.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.balise_donnees_guidage, null);

        typeBalise = (RadioGroup) dialogView.findViewById(R.id.guidage_type_balise);
        distancepre = (RadioGroup) dialogView.findViewById(R.id.guidage_distance_preaanonce);

        listemessages = (Spinner) dialogView.findViewById(R.id.guidage_message_audio);
        nouveauMessage = (ClearableEditText) dialogView.findViewById(R.id.guidage_nouveau_message_audio);
        clearMessage = (ImageButton) dialogView.findViewById(R.id.guidage_supprimer_message_audio);
        validerMessage = (Button)dialogView.findViewById(R.id.guidage_valider_message_audio) ;
        enoncerMessage = (Button)dialogView.findViewById(R.id.guidage_enoncer) ;

        // The type code is used as a child index, so type 1 selects the second button, which gets
        // a light blue tint as the current choice.
        typeBaliseCour = (RadioButton) typeBalise.getChildAt(donneesGuidage.typeBalise);
        typeBaliseCour.setChecked(true);
        typeBaliseCour.setBackgroundColor(0x200000FF);

        ((RadioButton) typeBalise.getChildAt(0)).setButtonDrawable(R.drawable.cone_rouge);
        ((RadioButton) typeBalise.getChildAt(1)).setButtonDrawable(R.drawable.cone_vert);

        // Checked distance ids are turned into values through this table; dist_pre_2, for example,
        // gives 100.
        tableIdDistancePre.put(R.id.dist_pre_0, 0f);
        tableIdDistancePre.put(R.id.dist_pre_1, 50f);
        tableIdDistancePre.put(R.id.dist_pre_2, 100f);
        tableIdDistancePre.put(R.id.dist_pre_3, 300f);

        tableIdTypeBalise.put(R.id.radio0, (byte) 0);
        tableIdTypeBalise.put(R.id.radio1, (byte) 1);

        // creation des parametres de la liste des messages
        Activity currentActivity = TelvarelApplication.getInstance().getCurrentActivity();
        // les donnees de la liste sont en static dans la classe guidage
        ArrayList<String> listeMessages = Guidage.getInstance().listeMessages;
        // en cas de modification, il faut mettre a jour le spinner avec adapter
        final ArrayAdapter<String> adapter = new  ArrayAdapter<String>(currentActivity, android.R.layout.simple_spinner_item, listeMessages);
        // association de la liste et de son adapter
        listemessages.setAdapter(adapter);
        // mise a jour des donnees affichees
        update();

        listemessages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                logger.debug("onItemSelected " + position);
                indiceMessageCour = position;
                // The first call comes from the spinner settling on its initial position rather
                // than from the user, and ignoring it keeps the beacon's message in the text
                // field. Later selections copy the chosen list entry into the field.
                if (prem) prem = false;
                else {
                    messageCour = Guidage.getInstance().listeMessages.get(position);
                    nouveauMessage.setText(messageCour);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        clearMessage.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Deletes the message last selected or validated, which is not necessarily the
                // text in the field, then empties the field; the adapter is notified because it
                // displays the shared list directly.
                Guidage.getInstance().supprimerMessage(messageCour);
                nouveauMessage.setText("");
                adapter.notifyDataSetChanged();
            }
        });


        validerMessage.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The field text becomes the current message before it is added, so a following
                // delete removes this new entry.
                messageCour = nouveauMessage.getText().toString();
                // on ajoute le message a la liste
                Guidage.getInstance().ajouterMessage(messageCour);
                adapter.notifyDataSetChanged();
                Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "nouveau message ajout\u00e9", Toast.LENGTH_SHORT).show();
            }
        });

        enoncerMessage.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Speaks the field as typed, so unsaved edits can be heard before OK.
                Guidage.getInstance().speak(nouveauMessage.getText().toString());
            }
        });

        typeBalise.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                logger.debug("onCheckedChanged " + checkedId + " " + group.toString());
                // Moves the highlight: the previous button goes transparent and the newly checked
                // one turns grey, then the type code is read from the table by the checked id.
                if (typeBaliseCour!=null) typeBaliseCour.setBackgroundColor(Color.TRANSPARENT);
                typeBaliseCour = (RadioButton) group.findViewById(checkedId);
                typeBaliseCour.setBackgroundColor(0xE0E0E0E0);
                valeurTypeBalise =  tableIdTypeBalise.get(checkedId);
            }
        });

        distancepre.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only the working value changes here; the beacon keeps its distance until OK.
                valeurDistancePreCour =  tableIdDistancePre.get(checkedId);

                logger.debug(tableIdDistancePre.toString());
                logger.debug("setOnCheckedChangeListener " + valeurDistancePreCour + " " + checkedId);
            }
        });

        // creation de la boite de dialogue
        Activity currentActivityDialogue = TelvarelApplication.getInstance().getCurrentActivity();
        // Buttons are created with no listener and cancelling is disabled, so the dialog closes
        // only through the handlers set in onShow.
        dialogueSaisie = new AlertDialog.Builder(currentActivityDialogue)

                .setTitle("Balise audio")
                // on passe la vue construite au dessus
                .setView(dialogView)

                // On ne met pas d'ecouteur : on surcharge ensuite la methode
                .setPositiveButton(TelvarelApplication.getInstance().getString(R.string.ok), null)
                // pas d'annulation : on ferme juste la boite
                .setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), null)
                // pas cancelable !
                .setCancelable(false)
                .create();

        // listeners sur les boutons (crees au dessus) une fois la boite affichee
        dialogueSaisie.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the buttons only once the dialog has been shown, which is why
                // the handlers are bound here rather than at build time.
                Button button = dialogueSaisie.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // on enregistre les donnees saisies dans la balise
                        if (nouveauMessage.getText().length()>0)
                            donneesGuidage.setMessage(nouveauMessage.getText().toString());
                        else
                            donneesGuidage.setMessage("");

                        // An empty field above stores an empty message. The beacon list is
                        // refreshed after all three setters, so it sees the new values.
                        donneesGuidage.setDistanceDeclenchement(valeurDistancePreCour);
                        donneesGuidage.setTypeBalise(valeurTypeBalise);
                        donneesGuidagesTrace.updateListeBalises();

                        // on ferme le dialogue
                        dialogueSaisie.dismiss();
                    }
                });

                // Cancel dismisses without copying the working values, so the beacon is left as it
                // was.
                Button buttonAnnuler = dialogueSaisie.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonAnnuler.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // on ferme le dialogue
                        dialogueSaisie.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Displays the dialog built by the constructor; update() is not rerun here, so the widgets
     * keep whatever they held when last closed.
     */
    void show(){
        dialogueSaisie.show();
    }
}
