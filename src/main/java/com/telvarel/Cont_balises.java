/*
 * Tracks GPS beacons through a remote service and keeps their map markers in step with the
 * positions it returns. One shared instance holds the tracked beacons, keyed by title, and the
 * user's beacon id read from settings. The static entry points create that instance on first use,
 * and it is dropped once the last beacon is forgotten. Activating or adding a beacon sends an init
 * request, and every HTTP reply comes back to retour_transfert. That method updates the beacon's
 * state and UDID, moves markers from the returned positions and schedules the next position poll.
 */
package com.telvarel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * contrôleur du suivi des balises GPS
 */
public class Cont_balises implements delegation_modification_repere, delegation_transfert
{
    private static final Logger logger = Logger.getLogger(Cont_balises.class);
	private static String SERVEUR = "https://balises.example/";
	private static String REQ_INIT = SERVEUR+"suivi_init.php?lang=%s&blob=%s";
	private static String REQ_FIN = SERVEUR+"suivi_fin.php?lang=%s&blob=%s";
	private static String REQ_TRACE = SERVEUR+"suivi_trace.php?lang=%s&udid=%s";
	private static String REQ_POSIS = SERVEUR+"suivi_posis.php?lang=%s&blob=%s";
	/**
	 * Shared instance, null until an entry point creates it, and reset to null by oublier_balise_
	 * once no beacon remains.
	 */
	private static Cont_balises controleurBalises = null;

	/**
	 * Replies are looked up here through parseur.ident, so the key is the beacon's titre;
	 * positions are matched separately by UDID.
	 */
	HashMap<String, Rep_balise> balises_suivies = new  HashMap<String, Rep_balise>();
	String lang = Locale.getDefault().getDisplayCountry();


	Mag_reperes_traces mag_reperes = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
	String id_perso;

	/**
	 * rep_detail is the beacon being edited, rep_modif tells retour_detail_repere whether to
	 * initialise or forget it, and rep_question is the beacon the keep/edit/delete dialog acts on.
	 */
	Rep_balise rep_detail;
	boolean rep_modif;
	Rep_balise rep_question;

	/**
	 * The setting value "?" means no beacon id and becomes null, which later blocks activation;
	 * every marker of the REPERES_BALISE group starts hidden.
	 */
	Cont_balises()
	{
		id_perso = SettingsRepository.get(StringSetting.BEACON_ID);
		if (id_perso.equals("?"))
			id_perso = null;
		for(Repere_pos rep : mag_reperes.tables_groupes.get("REPERES_BALISE"))
		{
			rep.setVisible(false);
			mag_reperes.masque_repere(rep);
		}
	}

	private void afficheInfo(String titre, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(TelvarelActivity.telvarelActivity);
		builder.create();
		builder.setCancelable(true);
		builder.setTitle(titre);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Conserver hides the marker of rep_question, Modifier reopens the detail dialog for it, and
	 * Effacer deletes it from the marker store.
	 */
	private void affiche_message(String mess, String question)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(TelvarelActivity.telvarelActivity);
		builder.create();
		builder.setCancelable(true);
		builder.setTitle(TelvarelApplication.getInstance().getString(R.string.suivi_balise));
		builder.setMessage(mess+"\n"+question);

		builder.setPositiveButton("Conserver", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mag_reperes.masque_repere(rep_question);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("Modifier", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				rep_detail = rep_question;
				afficher_details();
				dialog.dismiss();
			}
		});

		builder.setNeutralButton("Effacer", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mag_reperes.supprime_repere(rep_question);
				dialog.dismiss();
			}
		});

		builder.show();
	}

	private Rep_balise repere_par_ident(String ident)
	{
		return balises_suivies.get(ident);
	}

	/**
	 * The payload is titre, sous_titre and id_perso joined by newlines, then Base64-encoded and
	 * URL-encoded; the line breaks Base64.DEFAULT inserts are escaped by Uri.encode.
	 */
	private void requete_init(Rep_balise rep)
	{
		String blob = Base64.encodeToString(String.format("%s\n%s\n%s", rep.titre, rep.sous_titre, id_perso).getBytes(), Base64.DEFAULT);

		String url = String.format(REQ_INIT,  Uri.encode(lang), Uri.encode(blob));
		Transfert_http.getInstance().loadHttp(url, null, this, 0, 0L);
	}

	private void requete_fin(Rep_balise rep)
	{
		String blob = String.format("%s\n%s", rep.UDID, id_perso);
		String url = String.format(REQ_FIN, Uri.encode(lang), Uri.encode(blob));
		Transfert_http.getInstance().loadHttp(url, null, this, 0, 0L);
	}

	/**
	 * One request covers all tracked beacons, their UDIDs joined by commas without URL encoding;
	 * with an empty map nothing is sent, so polling stops once every beacon is forgotten.
	 */
	private void requete_posis(int delai)
	{
		StringBuffer sb = new StringBuffer();
		logger.debug("requete_posis delai = "+ delai + "-----  " + balises_suivies.toString());
		if (!balises_suivies.isEmpty())
		{
			boolean first = true;
			for (Rep_balise rep : balises_suivies.values())
			{
				if (first)
				{
					sb.append(rep.UDID);
					first = false;
				}
				else
					sb.append("," + rep.UDID);
					
			}
			String url = String.format(REQ_POSIS, Uri.encode(lang), sb.toString());
			// delai is scaled by 1000, so a delai of 30 gives 30000 for the transfer's last
			// argument.
			Transfert_http.getInstance().loadHttp(url, null, this, 0, delai * 1000);
		}
	}

	/**
	 * A missing position resets the state to -1 and re-initialises the beacon. An out-of-service
	 * position moves state 1 to 2 and re-initialises it once. A working position brings state 2
	 * back to 1 and re-initialises any state other than 1 or 2.
	 */
	private void repere(Rep_balise rep, ContBalisesParseur.PositionBalise pos)
	{

		// pos may be null here, so its toString can throw; the empty catch keeps logging from
		// stopping the update.
		try
		{
			logger.debug("rep suivit " + rep.toString());
			logger.debug("position re\u00e7u : " + pos.toString());
		}
		catch (Exception e)
		{
		}
		if (pos == null) 
		{
			rep.etat = -1;
			requete_init(rep);
			return;
		}

		// An invalid position leaves both the state and the marker unchanged.
		if (!pos.isValide()) return;
		if (pos.hs)
		{
			if (rep.etat == 1)
			{
				rep.etat = 2;
				requete_init(rep);
			}
		}
		else
		{
			if (rep.etat == 2)
				rep.etat = 1;
			else if (rep.etat != 1) 
			{
				requete_init(rep);
			}
		}
		
		rep.batterie = pos.batterie;
		LocationCoordinate2D coord = new LocationCoordinate2D(pos.latitude.doubleValue(), pos.longitude.doubleValue());
		rep.setPosition(new Geo_loc(coord, pos.altitude.doubleValue(), pos.top), false);
		// The follow trace gets a copy of the new position with filtre off, and modif is raised
		// only around that call.
		if (rep.trace_suivi != null)
		{
			rep.trace_suivi.modif = true;
			rep.trace_suivi.filtre = false;
			rep.trace_suivi.setPosition(new Geo_loc(rep.position));
			rep.trace_suivi.modif =false;
		}
		Cont_ign.getInstance().repaint2D(false, "Cont_balise");
	}


	static void activer_balise(Rep_balise rep)
	{
		if (controleurBalises == null)
	    {
	    	controleurBalises = new Cont_balises();
	    }
	    controleurBalises.activer_balise_(rep);
	}

	/**
	 * Uses id_perso as read at construction; without it msg24 is shown and nothing is tracked. A
	 * beacon with the same titre is replaced.
	 */
	private void activer_balise_(Rep_balise rep)
	{
		if (id_perso == null) {
			afficheInfo(TelvarelApplication.getInstance().getString(R.string.suivi_balise), TelvarelApplication.getInstance().getString(R.string.msg24));
			return;
		}
		balises_suivies.put(rep.titre, rep);
		rep.etat = -1;
		requete_init(rep);
	}

	static void oublier_balise(Rep_balise rep)
	{
		if (controleurBalises != null)
	    {
			controleurBalises.oublier_balise_(rep);
	    }
	}

	private void oublier_balise_(Rep_balise rep)
	{
		requete_fin(rep);
		balises_suivies.remove(rep.titre);
		// Dropping the shared instance makes the next entry point build a new one, rereading the
		// beacon id and hiding markers again.
		if ((balises_suivies.size() == 0) && (controleurBalises == this))
		{
			controleurBalises = null;
		}
	}



	/**
	 * On a change, a beacon in state -3 is first added to the marker store and the map. The
	 * changed beacon is then set to -2 and re-initialised; -2 is what makes a later state-0 reply
	 * open the question dialog. Without a change the beacon is forgotten. rep_detail must be set
	 * beforehand.
	 */
	void retour_detail_repere()
	{
		if (rep_modif)
		{
			if (rep_detail.etat == -3)
			{
				mag_reperes.ajout_repere(rep_detail);
				balises_suivies.put(rep_detail.titre, rep_detail);
			}
			rep_detail.etat = -2;
			requete_init(rep_detail);
		}
		else
		{
			oublier_balise(rep_detail);
		}
		rep_detail = null;
	}

	void afficher_details()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TelvarelActivity.telvarelActivity);
		LayoutInflater inflater = TelvarelActivity.telvarelActivity.getLayoutInflater();
		alertDialogBuilder.create();

		alertDialogBuilder.setTitle(TelvarelApplication.getAppContext().getString(R.string.suivre_une_balise) + " ? ");
		final View dialogView = inflater.inflate(R.layout.dialog_balise_param, null);
		alertDialogBuilder.setView(dialogView);

		final EditText identifiant = (EditText) dialogView.findViewById(R.id.identifiant);
		final EditText passwd = (EditText) dialogView.findViewById(R.id.passwd);

		alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int id)
			{

				// A title already used by a beacon marker is refused; this check runs before the
				// empty-field check.
				for (Repere_pos rep : mag_reperes.tables_groupes.get("REPERES_BALISE"))
				{
					if (rep.titre.equals(identifiant.getText().toString()))
					{
						afficheInfo(TelvarelApplication.getAppContext().getString(R.string.suivre_une_balise), "D\u00e9j\u00e0 suivi (allready followed) !");
						return;
					}
				}
				String s = identifiant.getText().toString();
				String p = passwd.getText().toString();
				if ((s == null) || (s.length() == 0) || (p == null) || (p.length() == 0))
				{
					afficheInfo(TelvarelApplication.getAppContext().getString(R.string.suivre_une_balise), "id ou pass vide (empty)!");
					return;
				}

				// rep_modif is forced true so retour_detail_repere registers and initialises the
				// new beacon instead of forgetting it.
				rep_detail = new Rep_balise(identifiant.getText().toString(), passwd.getText().toString());
				rep_modif = true;
				retour_detail_repere();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// on ne fait rien
			}
		});

		alertDialogBuilder.show();
	}


	static Cont_balises getInstance()
	{
		if (controleurBalises == null)
	    {
	    	controleurBalises = new Cont_balises();
	    }
	    return controleurBalises;
	}

	static void ajouter_balise()
	{
		if (controleurBalises == null)
	    {
	    	controleurBalises = new Cont_balises();
	    }
	    controleurBalises.ajouter_balise_();
	}

	private void ajouter_balise_()
	{
		// Unlike activer_balise_, this rereads the setting, so an id changed since construction is
		// used; "?" and an empty value both count as unset.
		id_perso = SettingsRepository.get(StringSetting.BEACON_ID);
		if (id_perso.equals("?"))
			id_perso = null;
		if ((id_perso == null) || (id_perso.length() == 0))
		{
			afficheInfo(TelvarelApplication.getInstance().getString(R.string.suivi_balise), TelvarelApplication.getInstance().getString(R.string.msg24));
			return;
		}
		else afficher_details();

	}


	@Override
	public void chgt_categorie_du_repere(Rep_persist rep, String cat_prec, String cat_cour)
	{
	}

	@Override
	public void modification_repere(Rep_persist rep)
	{
		rep_modif = true;
	}

	/**
	 * Deletes the marker held in rep_question; with rep_modif false, retour_detail_repere then
	 * forgets rep_detail.
	 */
	@Override
	public void supprimer_repere(Rep_persist rep)
	{
		mag_reperes.supprime_repere(rep_question);
		rep_modif = false;
		retour_detail_repere();

	}

	/**
	 * Handles the replies to the init, end and position requests. A parse failure shows msg25 on
	 * the UI thread, but processing continues with whatever the parser holds. The method always
	 * returns true.
	 */
	@Override
	public boolean retour_transfert(InputStream in, Transfert_http.HttpStatusResponse status)
	{
		ContBalisesParseur parseur = new ContBalisesParseur();
		try
		{
			parseur.parse(in);
		}
		catch (Exception e)
		{
			TelvarelActivity.telvarelActivity.runOnUiThread(() -> afficheInfo(TelvarelApplication.getInstance().getString(R.string.suivi_balise), TelvarelApplication.getInstance().getString(R.string.msg25)));
		}
		logger.debug(parseur.toString());
		String message = null;
		String question = null;
		message = parseur.message;
		if (parseur.ident != null)
		{
			Rep_balise rep = repere_par_ident(parseur.ident);
            logger.debug((rep != null) ? rep.toString() : "rep null");
			if (rep != null)
			{

				int etat = parseur.etat;
				// etatReset keeps the state from before this reply. With a previous state of 2 and
				// a reply state of 1, the state stays 2, so only a working position in repere
				// clears the out-of-service mark.
				int etatReset = rep.etat;
				if (etat > 0)
					rep.UDID = parseur.udid;
				rep.top_hj = new Date(parseur.top);
				// State 0 right after an edit (-2) asks the user what to do; otherwise the beacon
				// takes state 0 and its marker is hidden.
				if (etat == 0)
				{
					if (etatReset == -2)
					{
						rep_question = rep;
						question = "Action sur cette balise\u00a0?";
						if (message == null)
							message = "";
					}
					else
					{
						rep.etat = etat;
						mag_reperes.masque_repere(rep);
					}

				}
				else if (etat > 0)
				{
					// A positive state starts a position poll at once, with no delay.
					requete_posis(0);
				}
				
				
					// cas normal
				if (!((etatReset == 2) && (etat == 1)))
					rep.etat = etat;
				
			}
			if (question != null)
			{
				String mess = message, q = question; // réponse sur un thread de transfert : le dialogue se construit sur celui de l'interface
				TelvarelActivity.telvarelActivity.runOnUiThread(() -> affiche_message(mess, q));
			}
		}
		if ((parseur.positions != null) && (parseur.positions.size() != 0))
		{
			for(Rep_balise rep_balise : balises_suivies.values())
			{
				// A beacon absent from the reply gets null, which repere turns into a re-init.
				repere(rep_balise, parseur.positions.get(rep_balise.UDID));
			}
			// The reply's state doubles as the delay in seconds before the next poll, so polling
			// goes on as long as replies carry positions.
			requete_posis(parseur.etat);
		}
		return true;
		
	}


}
