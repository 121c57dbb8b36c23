/*
 * Builds and runs the course search dialog. The user picks a criterion type (map extent,
 * department, commune name or INSEE code) with radio buttons and types a value. OK checks the
 * value against the chosen type and starts the search through EspaceLoisir. If the search starts
 * while the current trace group is the IGN one, the list screen switches to the search group. An
 * invalid entry shows an error and leaves the dialog open, while typing "approbation" under the
 * extent type toggles the stored IGN approval setting instead of searching. The input field's
 * background colour reflects that setting.
 */
package com.telvarel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telvarel.common.presentation.dialogs.MessageUsagerKt;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.util.regex.Pattern;

public class DialogueCritereRecherche {
    private static final Logger  logger  =  Logger.getLogger("DialogueCritereRecherche");

    private static final String PREFERENCE_APPROBATION = "recherche_approbation";

    /**
     * These criterion codes are passed to rechercherParcours, and the radio listener maps each
     * button to one of them.
     */
    static final  int TYPE_RECHERCHE_EMPRISE = 0;
    static final  int TYPE_RECHERCHE_DEPARTEMENT = 1;
    static final  int TYPE_RECHERCHE_COMMUNE = 2;
    static final  int TYPE_RECHERCHE_INSEE = 3;

    Cont_liste_traces  cont_liste_traces;
    EditText editParamCritere;
    RadioGroup choixTypeCritere;

    /**
     * Stays at the extent code until the user selects another radio button.
     */
    int        typeCritere;
    /**
     * Set from the result of rechercherParcours on a valid OK and false until then.
     */
    boolean    rechercheActive;

    AlertDialog dialogueSaisieCritere;


    //accesseur
    boolean getRechercheActive(){
        return rechercheActive;
    }


    DialogueCritereRecherche(final Cont_liste_traces _cont_trace){
        cont_liste_traces = _cont_trace; //contexte appelant

        // fenetre dialogue: init
        typeCritere =  TYPE_RECHERCHE_EMPRISE;
        rechercheActive = false;
        editParamCritere = new EditText(cont_liste_traces);// init avant  utilisation dans clic onOk

        LayoutInflater inf = (LayoutInflater) cont_liste_traces.getSystemService(cont_liste_traces.LAYOUT_INFLATER_SERVICE);
        View vbutt = inf.inflate(R.layout.critere_recherche_ign, null);

        editParamCritere = vbutt.findViewById(R.id.saisie);
        choixTypeCritere = vbutt.findViewById(R.id.critere);

        choixTypeCritere.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.emprise)  typeCritere = TYPE_RECHERCHE_EMPRISE;
                if (checkedId == R.id.departement)  typeCritere = TYPE_RECHERCHE_DEPARTEMENT;
                if (checkedId == R.id.commune)  typeCritere = TYPE_RECHERCHE_COMMUNE;
                if (checkedId == R.id.insee)   typeCritere = TYPE_RECHERCHE_INSEE;
            }
        });

        dialogueSaisieCritere =
            new AlertDialog.Builder(cont_liste_traces)
                .setTitle(TelvarelApplication.getInstance().getString(R.string.recherche_parcours_ign))
                .setView(vbutt)
                .setPositiveButton(TelvarelApplication.getInstance().getString(R.string.ok), null)  //null => coupler instruction au bouton
                .setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), null)
                .setCancelable(false)
                .create();

            // The click handlers are attached only once the dialog is shown, because the buttons
            // exist only then. A listener set directly on the button replaces the builder's
            // default, which would dismiss the dialog on every click.
            dialogueSaisieCritere.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // On each showing, the field is recoloured so that it matches the current
                    // approval setting.
                    Button btnOk = dialogueSaisieCritere.getButton(AlertDialog.BUTTON_POSITIVE);

                    //coloration du champ saisie
                    editParamCritere.setBackgroundColor(getColorApprobation());

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The trimmed text read here is the value sent to the search;
                            // analyseSaisie reads and trims the same field again for validation.
                            String valeurCritere = editParamCritere.getText().toString().trim();
                            //test correction de la saisie
                            boolean saisieOk = analyseSaisie();
                            boolean approbation = getApprobation();

                            // Under the extent type, validation fails only for the "approbation"
                            // keyword, which has just toggled the setting. The field is recoloured
                            // to show the new state, and the dialog stays open without an error
                            // message.
                            if ( (saisieOk == false) &&   (typeCritere == TYPE_RECHERCHE_EMPRISE) )   //exception mode d'emploi pour activer option approbation
                                editParamCritere.setBackgroundColor(getColorApprobation());
                            else
                            {
                            if (saisieOk)
                            {
                                // The criterion code, the text and the approval flag read just
                                // above are passed to rechercherParcours.
                                rechercheActive  = EspaceLoisir.getInstance().rechercherParcours(typeCritere, valeurCritere, approbation);  //eventuel postponed

                                Mag_reperes_traces magasinTraces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

                                if (rechercheActive) {
                                    // When the list shows the IGN group, a started search moves it
                                    // to the TRACES_EL_RECHERCHE group. The move button becomes an
                                    // embark button with matching help text, and the progress
                                    // indicator appears.
                                    if (magasinTraces.isGroupeTracesCourIGN()) {
                                        //recherche deja effectuee  - => passage mode recherche
                                        magasinTraces.setGroupeTracesCour("TRACES_EL_RECHERCHE", TelvarelApplication.getInstance().getString(R.string.ignel_recherche));
                                        //changer bouton
                                        cont_liste_traces.bt_deplacer_traces.setLabel("embark");
                                        cont_liste_traces.bt_deplacer_traces.changeImageBitmap(BitmapPool.bRemplir);
                                        cont_liste_traces.bt_deplacer_traces.setHelp(TelvarelApplication.getInstance().getString(R.string.message_embarquer_ign));

                                        //visu progression net
                                        cont_liste_traces.progress.setVisibility(View.VISIBLE);
                                        // Both refreshes run after the group change so that the
                                        // list and its view show the search group.
                                        cont_liste_traces.update();
                                        cont_liste_traces.updateView();

                                    } else if (magasinTraces.isGroupeTracesCourIGNrecherche()) {
                                        //visu progression net
                                        cont_liste_traces.progress.setVisibility(View.VISIBLE);
                                    }
                                }

                                // A valid entry closes the dialog whether or not the search
                                // started.
                                dialogueSaisieCritere.dismiss();
                                return;
                            } else {
                                // For the other types, invalid input shows a message that names
                                // the type and its expected format, and the dialog stays open.
                                MessageUsagerKt.messageUsager(TelvarelApplication.getInstance().getCurrentActivity(), messageErreurSaisie(typeCritere));
                            }

                            if (saisieOk == false)
                                return; //sortie dialog reste ouvert
                                    ;
                            dialogueSaisieCritere.dismiss();
                        }
                    }
                    });


                    dialogueSaisieCritere.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogueSaisieCritere.dismiss();
                        }
                    });
                }
             });

        //affichage virtual keyboard
        editParamCritere.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            // affiche clavier alphanumerique a l'activation
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                       // While the input field has focus, the soft keyboard is forced visible.
                       if (hasFocus)   dialogueSaisieCritere.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
         });
    }



     /**
     * basculer approbation  1-0
     */
    static boolean toggleApprobation() {
        // Writes back the inverse of the stored flag and returns the new value.
        boolean etat = !SettingsRepository.get(BooleanSetting.IGN_APPROVAL);
        SettingsRepository.set(BooleanSetting.IGN_APPROVAL, etat);

        logger.debug("toggleApprobation " + etat);
        return etat;
    }

    /**
     * valeur booleenne pour acceptation Algo local
     * @return definition par defaut vrai
     */
    static boolean getApprobation() {
        // An absent setting counts as approval, so the default is true.
        return SettingsRepository.contains(BooleanSetting.IGN_APPROVAL) ? SettingsRepository.get(BooleanSetting.IGN_APPROVAL) : true;
    }

    //couleur selon valeur approbation
    static int getColorApprobation() {
        boolean appro = getApprobation();
        int couleur = TelvarelApplication.getInstance().getResources().getColor(R.color.white);

        // The field is white while approval is on and gray while it is off.
        if (!appro)
            couleur = TelvarelApplication.getInstance().getResources().getColor(R.color.gray);

        return couleur;
    }


   /**
     * validation format saisie selon type
     **/
    private boolean analyseSaisie() {

        // test is never set to true, so every path without an early return yields false, including
        // the approbation keyword.
        boolean test = false;
        String valeur = editParamCritere.getText().toString().trim();
        boolean estEntier = false;

        // estEntier is used only by the INSEE check below.
        try {
            Integer.parseInt(valeur);
            estEntier = true;
        } catch (NumberFormatException nfe) {
        }

        // mot cle "approbation" en mode emprise : bascule de l'option, saisie refusee
        if (("approbation".equals(valeur)) && (typeCritere == TYPE_RECHERCHE_EMPRISE))
            toggleApprobation();
        else {
            if (typeCritere == TYPE_RECHERCHE_EMPRISE)
                return true; //pas de restriction pour emprise

            // Accepts a digit, then a digit, A or B, then one optional trailing character: "75",
            // "2A" and "971" pass, while "7" and "9710" fail.
            if (typeCritere == TYPE_RECHERCHE_DEPARTEMENT) //numero avec A et B
                return Pattern.compile("^[0-9][[0-9]AB].?$").matcher(valeur).find();

            if (typeCritere == TYPE_RECHERCHE_COMMUNE) {
                // Accepts a letter followed only by letters, hyphens or apostrophes:
                // "Saint-Étienne" and "L'Isle" pass, but a name with a space such as "Le Mans"
                // fails.
                Pattern motif = Pattern.compile("^\\p{L}[-'\\p{L}]*$");
                Pattern filtre = Pattern.compile("^[-' \\p{L}]");
                return motif.matcher(valeur).find();
            }

            // A 5-character integer, for example "75056", or a Corsican code such as "2A004".
            // Anything else falls through to false.
            if (typeCritere == TYPE_RECHERCHE_INSEE && valeur.length() == 5
                    && (estEntier || Pattern.compile("^2[AB][0-9]{3}$").matcher(valeur).find()))
                return true;

            test = false;
        }

        return test;
    }


    /**
     * The format hint stays empty for the extent type, which has no input restriction.
     */
    private String messageErreurSaisie(int typeCritere) {
        String format = "";
        switch (typeCritere) {
            case TYPE_RECHERCHE_EMPRISE:
                break;
            case TYPE_RECHERCHE_DEPARTEMENT:
                format = TelvarelApplication.getInstance().getString(R.string.format_saisie_departement);
                break;
            case TYPE_RECHERCHE_COMMUNE:
                format = TelvarelApplication.getInstance().getString(R.string.format_saisie_commune);
                break;
            case TYPE_RECHERCHE_INSEE:
                format = TelvarelApplication.getInstance().getString(R.string.format_saisie_insee);
                break;
        }

       return TelvarelApplication.getInstance().getString(R.string.erreur_saisie) + " "+ typeToString(typeCritere)  +  "\nformat :  "+ format;
    }


    /**
     * Any unknown code gives "no type".
     */
    private String typeToString(int typeCritere) {
        String msg= "no type";

        switch(typeCritere){
            case TYPE_RECHERCHE_EMPRISE:
                msg =  TelvarelApplication.getInstance().getString(R.string.emprise_carte);
                break;
            case TYPE_RECHERCHE_DEPARTEMENT:
                msg =  TelvarelApplication.getInstance().getString(R.string.departement_numero);
                break;
            case TYPE_RECHERCHE_COMMUNE:
                msg =  TelvarelApplication.getInstance().getString(R.string.commune_nom);
                break;
            case TYPE_RECHERCHE_INSEE:
                msg =  TelvarelApplication.getInstance().getString(R.string.commune_insee);
                break;
        }

        return msg;
    }


    // pour ouvrir le dialogue
    void show(){
        // The dialog and its listeners are built once in the constructor, so each call shows the
        // same instance with the last typed text and radio choice.
        dialogueSaisieCritere.show();
    }




}
