/*
 * Asks the user for an IGN identifier in a modal dialog, with a third button that opens the
 * WebViewIdIgn activity instead. getUrlLogin builds a login address: the configured address if one
 * is set, else the built-in one, followed by a percent-encoded callback made of the idign scheme
 * and a colon. OK checks the typed text against a character pattern and, if it passes, hands it to
 * EspaceLoisir. Every button closes the dialog.
 */
package com.telvarel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogueSaisieIdIgn {

    /**
     * Percent-encoded form of the scheme followed by a colon, appended last to the login address.
     */
    static final String URL_LOGIN_CALLBACK="idign%3A";
    private static final String URL_LOGIN_SCHEME = "idign";
    private static final String URL_LOGIN_IGN="https://ignrando.fr/fr/customer/mobile/login?callback=";

    EditText editIdIgn;
    AlertDialog dialogueSaisieIdIgn;

    /**
     * With a null or empty configured address, the result is the default login URL ending in
     * callback=idign%3A; a configured address replaces only the part before the callback.
     */
    static String getUrlLogin() {
        String urlLogin = URL_LOGIN_IGN;
        String urlLoginIgn = PyramidConfig.configIgn.urlLoginIgn;
        if ((urlLoginIgn!= null) && (urlLoginIgn.length()!=0)) urlLogin = urlLoginIgn;
        urlLogin += URL_LOGIN_CALLBACK;
        return urlLogin;
    }


    /**
     * Buttons get null listeners at build time and their real handlers in onShow, where getButton
     * can return them.
     */
    DialogueSaisieIdIgn(final Context context) {

        editIdIgn = new EditText(context);

        dialogueSaisieIdIgn = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.identifiant_ign))
                .setMessage( context.getString(R.string.mess1_ignrando))
                .setView(editIdIgn)
                .setPositiveButton("Ok", null)
                .setNegativeButton(context.getString(R.string.annuler), null)
                .setNeutralButton("IGNrando'", null)
                .setCancelable(false)
                .create();
        dialogueSaisieIdIgn.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button buttonOk = dialogueSaisieIdIgn.getButton( AlertDialog.BUTTON_POSITIVE);
                buttonOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // find() reports whether any part of the text matches this class, and one
                        // match is enough to refuse the whole id. Empty input has no match and so
                        // is passed on.
                        String badLetters = "[^[A-Z][a-z][0-9]]";
                        boolean badLetter = false;

                        String nouvelIdIgn = editIdIgn.getText().toString();

                        Pattern p = Pattern.compile(badLetters);
                        Matcher m = p.matcher( nouvelIdIgn);   // get a matcher object
                        badLetter = m.find();

                        if (badLetter) {
                            Toast.makeText(context, context.getString(R.string.idign_incorrect), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(context, "nouvel id ign : " + nouvelIdIgn, Toast.LENGTH_SHORT).show();

                            // Hands the id to EspaceLoisir through setIdIGNifEmpty. The dialog
                            // closes in both branches, so a refused id must be typed again in a
                            // new dialog.
                            EspaceLoisir.getInstance().setIdIGNifEmpty(nouvelIdIgn);
                        }
                        //Fermeture de la boite de dialogue IDIGN
                        dialogueSaisieIdIgn.dismiss();
                    }
                });

                Button buttonAnnuler = dialogueSaisieIdIgn.getButton( AlertDialog.BUTTON_NEGATIVE);
                buttonAnnuler.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //Fermeture de la boite de dialogue IDIGN
                        dialogueSaisieIdIgn.dismiss();
                    }
                });

                Button buttonOpenIgnrando = dialogueSaisieIdIgn.getButton( AlertDialog.BUTTON_NEUTRAL);

                buttonOpenIgnrando.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the web login screen and closes this dialog, so the typed text is
                        // dropped.
                        Intent intent = new Intent(context, WebViewIdIgn.class );
                        context.startActivity(intent);
                        dialogueSaisieIdIgn.dismiss();
                    }
                });


            }
        });

        // si focus sur view
        editIdIgn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus, the soft keyboard is forced visible for this dialog
                // window.
                if (hasFocus) {
                    // on ajuste la boite de dialogue
                    dialogueSaisieIdIgn.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
                }
            }
        });
    }

    void show() {
        dialogueSaisieIdIgn.show();
    }
}
