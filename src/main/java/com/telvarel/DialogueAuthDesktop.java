/*
 * Asks the user whether a desktop computer may connect, showing its name from the "desktop" intent
 * extra in a dialog with a three-way radio choice. OK converts the choice with
 * ProtocoleTelvarel.reponseAutorisation and sends the result through the running
 * ServiceProtocoleTelvarel. Cancel sends nothing, and both buttons finish the activity.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

public class DialogueAuthDesktop extends Activity{

    /**
     * Log entries from this activity use the tag of ServiceProtocoleTelvarel.
     */
    private static final Logger logger =  Logger.getLogger(ServiceProtocoleTelvarel.class);

    /**
     * This name is shown in the message and passed to sendReponse as the addressee; it falls back
     * to "ordi inconnu" when the intent has no desktop extra.
     */
    String    desktop;
    /**
     * Holds the current radio choice and stays 0 if the user presses OK without touching the
     * group.
     */
    int       autorisation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        desktop = "ordi inconnu";

        if( (intent != null)  &&  ( intent.hasExtra("desktop")))
            desktop = intent.getStringExtra("desktop");


        LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vbutt = inf.inflate(R.layout.dialog_auth_desktop, null);
        RadioGroup choix = (RadioGroup)  vbutt.findViewById(R.id.choix_auth);
        TextView message = (TextView) vbutt.findViewById(R.id.message_desktop);

        choix.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 0 = refuse, 1 = allow once, 2 = always allow. This value is passed as is to
                // ProtocoleTelvarel.reponseAutorisation.
                if (checkedId == R.id.auth_non)   autorisation = 0;
                if (checkedId == R.id.auth_un)    autorisation = 1;
                if (checkedId == R.id.auth_toujours)  autorisation = 2;
            }
        });

        // The desktop name fills the format specifier of the localized message.
        message.setText( String.format(TelvarelApplication.getInstance().getString(R.string.mess_auth_desktop), desktop));

        // Because setCancelable(false) blocks back presses and outside taps, the activity ends
        // only through one of the two buttons.
        new AlertDialog.Builder(this)
                .setView(vbutt)
                .setCancelable(false)
                .setPositiveButton(TelvarelApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        String reponse = ProtocoleTelvarel.reponseAutorisation(autorisation);
                        ServiceProtocoleTelvarel service = ServiceProtocoleTelvarel.getInstance();
                        // When no service instance exists, no reply is sent, but the dialog still
                        // closes and the activity still finishes.
                        if( service != null)
                            service.sendReponse(desktop, reponse);
                        logger.debug("reponse autorisation" + reponse);
                        dialog.dismiss();
                        //retour App
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.annuler), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Cancelling sends no reply to the desktop.
                        dialog.cancel();
                        //retour App
                        finish();
                    }
                })
                .create()
                .show();

    }




}
