/*
 * Builds and dispatches the JSON messages this mobile exchanges with a desktop peer.
 * traiterRequete parses each incoming request, picks a handler from its "req" field and returns
 * the reply string, and every reply carries "req" plus the device name from getMobileName. The two
 * group listings rebuild the static name-to-id maps. Later group-scoped requests (contents, trace
 * data, creation) resolve the peer's group name through those maps, so they answer empty or fail
 * until a listing has run. Creation handlers turn received JSON into repère and trace objects and
 * add them to the store reached through ModeleCartes.
 */
package com.telvarel;

import android.os.Build;
import android.provider.Settings;

import com.telvarel.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocoleTelvarel {
	private static final Logger logger = Logger.getLogger(ServiceProtocoleTelvarel.class);
	/**
	 * These tags are compared exactly in traiterRequete's switch; the two group tags are also
	 * matched by prefix so that "groupes_rep/<name>" reaches its handler. Both sides must use the
	 * same strings.
	 */
	static final String REQ_IDENT = "ident";
	static final String REQ_AUTH= "auth";
	static final String REQ_GROUPES_REP= "groupes_rep";
	static final String REQ_GROUPES_TRC = "groupes_trc";
	static final String REQ_DATA_TRC = "data_trc";
	static final String REQ_ENVOI_REPS = "reps_vers_grp";
	static final String REQ_ENVOI_TRC = "trc_vers_grp";
	static final String REQ_NOUVEAU_GRP = "nouv_groupe";

	/**
	 * Maps the group name shown to the peer, with '_' suffixes added on clashes, to the internal
	 * category id. Each listing rebuilds it from scratch, and the per-group and creation requests
	 * read it. It is a single static shared by every connection.
	 */
	public static HashMap<String, String> mappingGroupesReperes = new HashMap<String, String>();
	public static HashMap<String, String> mappingGroupesTraces = new HashMap<String, String>();
	
	//adresse de multicast de Iphigénie 
	private static final String MCAST_ADDR_V6 = "FF02::5302";
	/**
	 * Non-final, unlike MCAST_ADDR_V6, so other code in the package can reassign them.
	 */
	static int MCAST_PORT = 5302;
	static String MCAST_ADDR_DESKTOP = "239.128.0.53";
	static int PERIODE_ADVERTISEMENT = 5000;

	/**
	 * Answers "ident" with the device name, the IUID from OpenUDID and an OS string. With release
	 * "13" and SDK_INT 33 the string starts "Android-13(SDK 33)/", followed by BASE_OS.
	 */
	public static String reponseIdentification(){
		
		JSONObject telvarelResponse = new JSONObject();
		try {
			telvarelResponse.put("req", REQ_IDENT);
			telvarelResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			telvarelResponse.put("IUID", OpenUDID.getTelvarelUDID());
			StringBuilder os = new StringBuilder("Android-");
			if (android.os.Build.VERSION.RELEASE != null) {
				os.append(android.os.Build.VERSION.RELEASE+"(SDK ");
			}
			else {
				os.append("? (SDK ");
			}
			os.append(android.os.Build.VERSION.SDK_INT+")/");
			// BASE_OS exists only from API 23. Reading it on older systems raises
			// NoSuchFieldError, an Error rather than an Exception, so the catch appends "?"
			// instead.
			try {
				os.append(android.os.Build.VERSION.BASE_OS);
			}
			catch(Error e) {
				os.append("?");
			}
			telvarelResponse.put("OS", os);
		} catch (JSONException e) {logger.debug("Pb réponse ident");}	
		return telvarelResponse.toString();
	}
	
	/**
	 * Only starts the authorisation dialog on the service and returns an empty reply. The answer
	 * carrying the outcome is built separately by reponseAutorisation.
	 */
	public static String reponseAuthentification(String nomMachine){
		ServiceProtocoleTelvarel.getInstance().dialogueAutorisation(nomMachine);
		return "";
	}
	
	/**
	 * The integer is sent as is under "auth"; its meaning is set by whoever calls this.
	 */
	public static String reponseAutorisation(int resultat){
		
		JSONObject telvarelResponse = new JSONObject();
		try {
			telvarelResponse.put("req", REQ_AUTH);
			telvarelResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			telvarelResponse.put("auth", resultat);
		} catch (JSONException e) {logger.debug("Pb authentification");}	
		return telvarelResponse.toString();
	}
	
	/**
	 * Lists repère groups for the peer. Waypoint categories and the five fixed ids in autorises
	 * are left out. Each kept group is sent with its deduplicated name, cloud folder id, picto
	 * code and colour.
	 */
	public static String getListeGroupesReperes(boolean consultation) {
		// les groupes particuliers classiques...
		String[] autorises = {"REPERES_ACTIFS", "REPERES_ESPACE_LOISIR",
				"REPERES_DATA_AVL", "REPERES_BALISE", "REPERES_TERRITOIRES"};
		
		JSONObject telvarelResponse = new JSONObject();
		try {
			telvarelResponse.put("req", REQ_GROUPES_REP);
			telvarelResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			JSONArray arrayGrpRep = new JSONArray();
			// on choisit tous les groupes
			List<CD_Categorie_repere> listGroups = 
					DatabaseManagerCloud.getInstance().getAllCategorieRepere();
			
			// The map is replaced before filling, so groups deleted since the last listing
			// disappear. If a JSONException interrupts the loop, the map stays partly filled.
			mappingGroupesReperes = new HashMap<String, String>();
			for (CD_Categorie_repere groupe : listGroups) {
				String id = groupe.id;
				String name = groupe.getNom();
				
				// on ne tient pas compte des waypoints
				if (Mag_reperes_traces.isIgnWaypointCategory(id))
					continue;
				
				boolean autorise = false;
				// The bound 5 is the length of autorises and must change with it.
				for (int k=0; k<5; k++){
					if (id.equals(autorises[k])) {
						autorise = true;
						break;
					}
				}
				// Despite its name, autorise means "one of the fixed special ids", and only groups
				// that are not special are listed. If two categories are both named "Rando", the
				// second gets StringUtil.incrementSuffix applied until the name is not yet a key.
				if (!autorise) {
					//on ajoute un suffixe _ au nom si conflit de nom
					while (mappingGroupesReperes.containsKey(name))
						name = StringUtil.incrementSuffix(name, '_');
					
					// ajout dans mapping
					mappingGroupesReperes.put(name, id);
					
					JSONObject jsonGrp = new JSONObject();
					jsonGrp.put("nom", name);
					// Every listed category must be a CD_Categorie_repere_file. Any other subtype
					// throws ClassCastException, which the JSONException catch does not handle.
					String idCloud = ((CD_Categorie_repere_file)groupe).theFolder.getDriveFolderId();
					jsonGrp.put("did", idCloud);
					jsonGrp.put("code_picto", groupe.getPicto());
					jsonGrp.put("couleur", groupe.getColorAsLong());
					arrayGrpRep.put(jsonGrp);
				}
			}
			telvarelResponse.put("groupes_rep", arrayGrpRep);
		} catch (JSONException e) {logger.debug("Pb liste groupes repères");}
		
		return telvarelResponse.toString();
	}
	
	/**
	 * Lists trace groups the same way. Here autorise starts true and is cleared for the three ids
	 * in autorisesId, so all groups except those three are sent. No waypoint filter applies.
	 */
	public static String getListeGroupesTraces(boolean consultation) {
		// les groupes particuliers classiques...
		String[] autorises = {"[visibles]", "[IGNrando']", "[IGNrando' recherche]"};
		String[] autorisesId = {"TRACES_VISIBLES", "TRACES_ESPACE_LOISIR"
				, "TRACES_EL_RECHERCHE"};
		
		JSONObject telvarelResponse = new JSONObject();
		try {
			telvarelResponse.put("req", REQ_GROUPES_TRC);
			telvarelResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			JSONArray arrayGrpTrace = new JSONArray();
			// on choisit tous les groupes
			List<CD_Categorie_trace> listGroups = 
					DatabaseManagerCloud.getInstance().getAllCategorieTrace();			
			mappingGroupesTraces = new HashMap<String, String>();
			
			for (CD_Categorie_trace groupe : listGroups) {
				String id = groupe.id;
				String name = groupe.getNom();
				boolean autorise = true;
				// The bound 3 is the length of autorisesId.
				for (int k=0; k<3; k++){
					if (id.equals(autorisesId[k])) {
						autorise = false;
						break;
					}
				}
				
				if (autorise) {
					//on ajoute un suffixe _ au nom si conflit de nom
					while (mappingGroupesTraces.containsKey(name))
						name = StringUtil.incrementSuffix(name, '_');
					// ajout dans mapping
					mappingGroupesTraces.put(name, id);
					
					JSONObject jsonGrp = new JSONObject();
					jsonGrp.put("nom", name);
					String idCloud = ((CD_Categorie_trace_file)groupe).theFolder.getDriveFolderId();
					jsonGrp.put("did", idCloud);
					// Colour is read through the file subtype, so the same cast rule as the folder
					// id applies.
					jsonGrp.put("couleur", ((CD_Categorie_trace_file)groupe).getColorAsLong());
					arrayGrpTrace.put(jsonGrp);
				}
			}
			telvarelResponse.put("groupes_trc", arrayGrpTrace);
		} catch (JSONException e) {logger.debug("Pb liste groupes traces");}
		return telvarelResponse.toString();
	}

	/**
	 * The group name must be one produced by the last listing. For an unknown name the reply holds
	 * only "req" and "mobile", with no array key. For a known name whose category is missing from
	 * the store, the array is sent empty and the miss is logged.
	 */
	public static String getReperesFromGroup(String groupe) {
		JSONObject telvarelResponse = new JSONObject();
		try {
			// The path-style tag is echoed, and the same string keys the array, so the peer can
			// match the reply to its request.
			telvarelResponse.put("req", "groupes_rep/"+groupe);
			telvarelResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			JSONArray arrayRep = new JSONArray();
			// on récupère l'id de la catégorie si c'est possible
			if (mappingGroupesReperes.containsKey(groupe)) {
				String custom_id = mappingGroupesReperes.get(groupe);
				Mag_reperes_traces magReperes = 
						ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
				GroupeReperes gpRep = magReperes.tables_groupes.get(custom_id);
				if (gpRep != null) {
					for (Repere_pos rep : gpRep)
						arrayRep.put(repere2json(rep));
				}
				else {
					logger.debug("problème groupe : "+groupe+" , id : "+custom_id);
				}
				telvarelResponse.put("groupes_rep/"+groupe, arrayRep);
			}
		} catch (JSONException e) {logger.debug("Pb liste repères");}
		
		return telvarelResponse.toString();
	}
	
	/**
	 * The field names here are the ones creerReperes reads back. "class" selects the subtype to
	 * rebuild, and "verrou" is the inverse of positionMutable, so true means the position is
	 * locked.
	 */
	private static JSONObject repere2json(Repere_pos rep) throws JSONException {
		JSONObject jrep = new JSONObject();
		jrep.put("titre", rep.titre);
		jrep.put("sous_titre", rep.getSous_titre());
		jrep.put("infos_detail", rep.getInfosNotes());
		jrep.put("groupe", rep.getCategorieName());
		jrep.put("lon", rep.position.getLongitude());
		jrep.put("lat", rep.position.getLatitude());
		jrep.put("alti_MNT", rep.getAltiMNT());
		jrep.put("alti", rep.getAltitudeReelle());
		jrep.put("date_crea", rep.date);
		jrep.put("class", rep.getClass().getSimpleName());
		jrep.put("verrou", (!rep.poiData.positionMutable));
		jrep.put("zoom", rep.poiData.zoom);
		jrep.put("couleur", rep.getColorAsLong());
		return jrep;
	}
	
	
	
	/**
	 * Same lookup and empty-reply rules as getReperesFromGroup, applied to trace groups and
	 * tables_groupes_traces.
	 */
	public static String getTracesFromGroup(String groupe) {
		JSONObject telvarelResponse = new JSONObject();
		try {
			telvarelResponse.put("req", "groupes_trc/"+groupe);
			telvarelResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			JSONArray arrayTrc = new JSONArray();
			// on récupère l'id de la catégorie si c'est possible
			if (mappingGroupesTraces.containsKey(groupe)) {
				String custom_id = mappingGroupesTraces.get(groupe);
				Mag_reperes_traces magReperes = 
						ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
				GroupeTraces gpTrace = magReperes.tables_groupes_traces.get(custom_id);
				if (gpTrace != null) {
					for (Cont_trace trc : gpTrace) {
						JSONObject jtrc = trace2json(trc);
						arrayTrc.put(jtrc);
					}
				}
				else {
					logger.debug("problème groupe : "+groupe+" , id : "+custom_id);
				}
				telvarelResponse.put("groupes_trc/"+groupe, arrayTrc);
			}
		} catch (JSONException e) {logger.debug("Pb liste traces");}
		
		return telvarelResponse.toString();
	}

	/**
	 * Summarises a trace without its points. When no points are in memory (getNbPoints is 0), the
	 * model is read from the file so that the point count, bounds, elevation gain and loss, and
	 * Vmaxi are still filled. Otherwise the in-memory data_segs model is used.
	 */
	private static JSONObject trace2json(Cont_trace trc) throws JSONException {
		JSONObject jtrc = new JSONObject();
		jtrc.put("titre", trc.getTitre());
		jtrc.put("sous_titre", trc.getSousTitre());
		jtrc.put("date_crea", trc.getDateDebutAsLong());
		jtrc.put("infos_detail", trc.getInfosDetail());
		jtrc.put("groupe", trc.getCategorieName());
		// The peer sends this id back as "id_trc_mob" in a data_trc request to select this trace.
		jtrc.put("id_trc_mob", ((CD_Trace_file)trc.traceData).id);
		// An ordinal depends on the declaration order of TypeTrace, so reordering the enum changes
		// the numbers sent. "is_route" gives the ROUTE case explicitly.
		jtrc.put("type_trace", trc.getTypeTrace().ordinal());
		jtrc.put("is_route", trc.getTypeTrace() == Cont_trace.TypeTrace.ROUTE);
		jtrc.put("nb_seg", trc.data_segs.size());
		Cont_trace.ModeleTrace modele = trc.data_segs;
		int nb_points = trc.getNbPoints();
		// points non chargés : on lit le modèle depuis le fichier
		if (nb_points == 0) {
			modele = trc.getModeleFromFile();
			nb_points = modele.nbPoints();
		}
		jtrc.put("nb_points", nb_points);
		jtrc.put("duree", trc.getDuree());
		jtrc.put("dist_tot", trc.getDistance());
		jtrc.put("long_min", modele.long_min);
		jtrc.put("long_max", modele.long_max);
		jtrc.put("lat_min", modele.lat_min);
		jtrc.put("lat_max", modele.lat_max);
		jtrc.put("deniv_posi", modele.deniv_posi);
		jtrc.put("deniv_neg", modele.deniv_neg);
		jtrc.put("Vmaxi", modele.Vmaxi);
		jtrc.put("nb_balises", trc.nb_balises);
		jtrc.put("couleur", trc.getColorAsLong());
		jtrc.put("class", trc.getClass().getSimpleName());
		return jtrc;
	}
	
	/**
	 * Sends every point of one trace. The trace is found in its group by the mobile id.
	 * idTraceDesktop is only echoed so that the peer can match the reply. If the group or the id
	 * is not found, the reply has no "data" key.
	 */
	public static String getDataTrace(String groupe, String trace, 
								long idTraceMobile, long idTraceDesktop) {
		JSONObject telvarelResponse = new JSONObject();
		try {
			telvarelResponse.put("req", REQ_DATA_TRC);
			telvarelResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			// infos nécessaires pour identifier la trace
			telvarelResponse.put("grp", groupe);
			telvarelResponse.put("trc", trace);
			telvarelResponse.put("id_trc_mac", idTraceDesktop);
			// on récupère l'id de la catégorie si c'est possible
			if (mappingGroupesTraces.containsKey(groupe)) {
				String custom_id = mappingGroupesTraces.get(groupe);
				Mag_reperes_traces magReperes = 
						ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
				GroupeTraces gpTrace = magReperes.tables_groupes_traces.get(custom_id);
				Cont_trace trc = null;
				if (gpTrace != null) {
					for (Cont_trace t : gpTrace) {
						if (((CD_Trace_file)t.traceData).id == idTraceMobile) {
							trc = t;
							break;
						}
					}
					if (trc != null) {
						// remettre en place les points de la trace si elle n'est pas visible
						if (!trc.getVisible())
							trc.restaurerLesPoints();
						JSONObject dataTrace = new JSONObject();
						JSONArray arraySegs = new JSONArray();
						
						// "segs" is an array with one array of point objects per segment, so
						// segment breaks survive the transfer.
						for (Segment seg : trc.data_segs) {
							JSONArray arrayPts = new JSONArray();
							for (point_trace p : seg) {
								JSONObject jsonLoc = new JSONObject();
								jsonLoc.put("lon", p.loc2d.getLongitude());
								jsonLoc.put("lat", p.loc2d.getLatitude());
								jsonLoc.put("alt", p.alti);
								// Times are stored in milliseconds and sent in seconds: 1500500
								// becomes 1500.5. creerTrace multiplies them back.
								jsonLoc.put("tps", ((double)p.temps)/1000d);
								if (p.isNavigable()) {
									// The flag is sent as the string "true". creerTrace reads it
									// with optBoolean, which also accepts that string. Guidance
									// fields are added only when the trace holds guidance data for
									// the point.
									jsonLoc.put("bal", "true");
									DonneesGuidage.GuidageBalise gb = 
											trc.getDonneesGuidage().getDonneesGuidageBalise(p);
									if (gb != null) {
										jsonLoc.put("coul", gb.typeBalise);
										jsonLoc.put("dist", gb.distanceDeclenchement);
										jsonLoc.put("audio", gb.getMessageAudio());
									}
								}
								arrayPts.put(jsonLoc);
							}
							arraySegs.put(arrayPts);
						}
						dataTrace.put("segs", arraySegs);
						telvarelResponse.put("data", dataTrace);
					}
				}
				else {
					logger.debug("problème data trace groupe : "+groupe+" , id : "+custom_id);
				}
				
			}
		} catch (JSONException e) {logger.debug("Pb data trace");}
		return telvarelResponse.toString();
	}
	
	
	/**
	 * Adds the repères in "reps" to the group named gp. The result turns false if gp is not in the
	 * map, or if any entry's class is "Repere_pos" or unrecognised. Other entries are still
	 * processed. When "reps" is missing or empty, the loop never runs and true is returned.
	 */
	public static boolean creerReperes(String gp, JSONObject jsonReperes)
	{
		JSONArray jReperes = jsonReperes.optJSONArray("reps");
		boolean result = true;
		if (jReperes != null){
			for (int k=0; k<jReperes.length(); k++) {
				logger.debug("création repère dans groupe "+gp);
				if (!mappingGroupesReperes.containsKey(gp))
					result = false;
				if (mappingGroupesReperes.containsKey(gp)) {
					String custom_id = mappingGroupesReperes.get(gp);
					logger.debug("création repère dans id groupe "+custom_id);
					JSONObject ojRep = jReperes.optJSONObject(k);
					String titre = ojRep.optString("titre", "");
					String sous_titre = ojRep.optString("sous_titre", "");
					String groupe = ojRep.optString("groupe", "");
					double longCoord = ojRep.optDouble("lon", 0);
					double latCoord = ojRep.optDouble("lat", 0);
					double altiMnt = ojRep.optDouble("alti_MNT", 0);
					// The date is read as a double and truncated, so values sent in floating form
					// are still accepted.
					Double doubleDate = ojRep.optDouble("date_crea", 0.) ;
					long dateCrea = doubleDate.longValue();
					// A missing "verrou" defaults to locked. The constructors receive !verrou, so
					// the position is then not mutable. Rep_manuel takes no such argument.
					boolean verrou = ojRep.optBoolean("verrou", true);
					String typeRepere = ojRep.optString("class", "");
					int zoom = ojRep.optInt("zoom", 12);
					double alti = ojRep.optDouble("alti", 0);
					String infosNotes = ojRep.optString("infos_detail", "");
					// couleur reçue en ABGR, convertie en ARGB
					long couleur = ojRep.optLong("couleur", 0xFFFF0000FFFF0000L);
					Rep_persist repere =null;
					
					// The class name written by repere2json picks the subtype. A plain Repere_pos
					// is refused, and so is any other name.
					switch (typeRepere){
						case "Repere_pos":
							result = false;
							break;
						case "Rep_manuel":
							repere = new Rep_manuel(new Geo_coords(
									new  LocationCoordinate2D(latCoord, longCoord)), titre, sous_titre, custom_id);
							break;
						case "Rep_rech":
							repere = new Rep_rech(new Geo_coords(
									new  LocationCoordinate2D(latCoord, longCoord)),
									titre, sous_titre, custom_id, !verrou);
							break;
						case "Rep_persist":
							repere =  new Rep_persist(new Geo_coords(
									new  LocationCoordinate2D(latCoord, longCoord)),
									titre, sous_titre, custom_id, !verrou);
							break;
						default:
							result = false;
							break;
					
					}
					
					// A refused class leaves repere null, so nothing is stored for that entry.
					if (repere != null){
						// Notes are set only when non-empty, so the constructor's default is
						// otherwise kept.
						if (infosNotes.length() != 0)
							repere.setInfosNotes(infosNotes);
						
						Mag_reperes_traces magReperes = 
								ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
						// The date and the converted colour are applied before the repère is
						// handed to the store.
						repere.date = dateCrea;
						repere.setCouleur(Cont_trace.colorLongABGRToIntARGB(couleur));
						logger.debug("ajout repere "+repere.titre+" dans magasin");
						magReperes.ajout_repere(repere);
						
						
					}
					
				}
				
				
			}
			
		}
		return result;
	}
	

	/**
	 * Rebuilds one trace from the "trc" header and the "data_trc" points and adds it to the mapped
	 * group. Both keys must hold objects: optJSONObject returns null otherwise, and the next call
	 * would throw. The result depends only on whether the group name is in the map.
	 */
	public static boolean creerTrace(String groupe, JSONObject jsonTrace) {
		
		if (mappingGroupesTraces.containsKey(groupe)) {
			String custom_id = mappingGroupesTraces.get(groupe);
			JSONObject jContTrace = jsonTrace.optJSONObject("trc");
			String titre = jContTrace.optString("titre", "");
			String sous_titre = jContTrace.optString("sous_titre", "");
			String groupeTrc = jContTrace.optString("groupe", "");
			Double doubleDateCrea = jContTrace.optDouble("date_crea", 0.); 
			long dateCreaAsLong = doubleDateCrea.longValue();
			String notesCompl = jContTrace.optString("infos_detail", "");
			long couleur = jContTrace.optLong("couleur", 0);
			boolean isRoute = jContTrace.optBoolean("is_route", false);
			// Only the route/recorded distinction is taken from the peer. The ordinal in
			// "type_trace" is not read.
			Cont_trace.TypeTrace type_trace = (isRoute ? Cont_trace.TypeTrace.ROUTE : 
				Cont_trace.TypeTrace.TRACE_ENREGISTREE);
			Cont_trace ct = new Cont_trace(type_trace, custom_id);
			ct.filtre = false;
			DonneesGuidage dg = ct.getDonneesGuidage();
			
			ct.setTitre(titre);
			ct.setSousTitre(sous_titre);
			ct.setInfosDetail(notesCompl);
			ct.setCodeColor(Cont_trace.colorLongABGRToIntARGB(couleur));
			ct.setDateDebut(new Date(dateCreaAsLong));
			JSONObject jsonDataT = jsonTrace.optJSONObject("data_trc");
			JSONArray arraySegs = jsonDataT.optJSONArray("segs");
			// modeImport stays set while points are fed in and is cleared only after the trace is
			// stored. Without "segs", the trace is still added with just its header fields.
			if (arraySegs != null) {
				ct.modeImport = true;
				for (int k=0; k<arraySegs.length(); k++){
					// Segment 0 fills the trace's initial segment. Each later array opens a new
					// segment before its points are added.
					if (k>=1) ct.ajouterSegment();
					JSONArray arrayPts = arraySegs.optJSONArray(k);
					for (int kk=0; kk<arrayPts.length(); kk++){
						JSONObject ojLoc = arrayPts.optJSONObject(kk);
						double dtps = ojLoc.optDouble("tps", 0); //sec
						//on s'assure que l'on a bien des ms en sortie
						if (! (dtps>1e11)) 
							dtps *= 1000;
						long temps = (long)dtps;
						logger.debug("tps : "+temps);
						Geo_loc loc = new Geo_loc(new  LocationCoordinate2D(
								ojLoc.optDouble("lat", 0), ojLoc.optDouble("lon", 0)), 
								ojLoc.optDouble("alt", 0), temps);
						loc.cap_calc = -1.f;
						//balise
						loc.navigable = ojLoc.optBoolean("bal");
						if (loc.navigable) {
							byte couleurCode = (byte) ojLoc.optInt("coul");
							float dist = (float) ojLoc.optDouble("dist");
							String audioMess = ojLoc.optString("audio");
							// Guidance is imported only with a non-empty audio message. A point
							// flagged "bal" without one stays navigable but gets no guidance
							// entry.
							if ((audioMess != null) && (audioMess.length() > 0)) {
								dg.importerGuidageBalise(loc, audioMess, dist, couleurCode);
							}
							
						}
						
						ct.setPosition(loc);
						
					}
				}
				// The last point is recorded before the totals are recomputed and the points
				// saved, so the totals include it.
				ct.enregistrerLeDernierPoint();
				
				ct.recalcul_totaux();
				ct.sauverLesPoints(true);
				// lier segments et balises guidage
				dg.etablirLesLiens(ct);
				dg.updateListeBalises();
				
			}				
			Mag_reperes_traces magReperes = 
					ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
			magReperes.ajout_trace(ct, false);
			ct.modeImport = false;
		}	
		
		
		
		
		// Reports success whenever the group was known, even if no points were received.
		return mappingGroupesTraces.containsKey(groupe);
	}

	/**
	 * The OK/KO status is put under a key equal to the request tag, next to the group name.
	 */
	private static String reponseCreationReperes(String groupe, boolean resultat){
		JSONObject creationResponse = new JSONObject();
		try {
			creationResponse.put("req", REQ_ENVOI_REPS);
			creationResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			creationResponse.put("groupe", groupe);
			if (resultat)
				creationResponse.put(REQ_ENVOI_REPS, "OK");
			else
				creationResponse.put(REQ_ENVOI_REPS, "KO");
		} catch (JSONException e) {logger.debug("Pb reponse création repères");}
		return creationResponse.toString();
	}

	
	private static String reponseCreationTrace(String groupe, boolean resultat){
		JSONObject creationResponse = new JSONObject();
		try {
			creationResponse.put("req", REQ_ENVOI_TRC);
			creationResponse.put("mobile", ProtocoleTelvarel.getMobileName());
			creationResponse.put("groupe", groupe);
			if (resultat)
				creationResponse.put(REQ_ENVOI_TRC, "OK");
			else
				creationResponse.put(REQ_ENVOI_TRC, "KO");
		} catch (JSONException e) {logger.debug("Pb reponse création trace");}
		return creationResponse.toString();
	}
	
	
	/**
	 * A null or empty name is ignored silently. traiterRequete still sends a refreshed listing
	 * afterwards.
	 */
	private static void creerGroupeRepere(String grp, long couleur){
		logger.debug("creerGroupeRepere "+grp);
	    if ((grp != null) && (grp.length() != 0)) {
	    	Mag_reperes_traces magReperes = 
					ModeleCartes.getInstance().
					getCoucheTrace().mag_reperes_traces;
	    	magReperes.nouveauGroupe(grp, false, couleur);
	    }
	   
	}
	private static void creerGroupeTrace(String grp, long couleur){
	    if ((grp != null) && (grp.length() != 0)) {
	    	Mag_reperes_traces magReperes = 
					ModeleCartes.getInstance().
					getCoucheTrace().mag_reperes_traces;
	    	magReperes.nouveauGroupeTrace(grp, false, couleur);
	    }
	}

	
	/**
	 * Routes one request. The reply defaults to the request text itself, which is returned for an
	 * empty "req", an unknown tag or unparsable JSON. Group tags are handled by prefix first; only
	 * the part after the first "/" is used, so "groupes_trc/Rando" calls
	 * getTracesFromGroup("Rando").
	 */
	public static String traiterRequete(String requete, ServiceProtocoleTelvarel.SocketService socket ) {
		// par défaut la requête est renvoyée telle quelle
		String resultat = requete;
		try {
			JSONObject jsonRequete = new JSONObject(requete);
			String str_req = jsonRequete.optString("req", "");
			String mobile = jsonRequete.optString("mobile", "");
			
			
			if (str_req.length() == 0)
				return resultat;
			//on gère hiérarchie si nécessaire
			if (str_req.startsWith(REQ_GROUPES_REP)) {
				if (!str_req.contains("/")) {
					boolean consultation = jsonRequete.optBoolean("avec_cloud");
					resultat = getListeGroupesReperes(consultation);
				}
				else {
					String gp = str_req.split("/")[1];
					resultat = getReperesFromGroup(gp);
				}
			}
			else if (str_req.startsWith(REQ_GROUPES_TRC)) {
				if (!str_req.contains("/")) {
					boolean consultation = jsonRequete.optBoolean("avec_cloud");
					resultat = getListeGroupesTraces(consultation);
				}
				else {
					String gp = str_req.split("/")[1];
					resultat = getTracesFromGroup(gp);
				}
			}
			
			int n_req;
			// Tags are mapped to numbers here. A group request matches no case, so n_req is -1 and
			// the reply from the prefix branch is kept.
			switch (str_req) {
			case REQ_IDENT:
				n_req=0;
				
				break;
			case REQ_AUTH:
				n_req=1;
				break;
			case REQ_ENVOI_REPS:
				n_req=2;
				break;
			case REQ_DATA_TRC:
				n_req=3;
				break;
			case REQ_ENVOI_TRC:
				n_req = 4;
				break;
			case REQ_NOUVEAU_GRP:
				n_req=5;
				break;
			default:
				n_req=-1;
			}
			switch (n_req) {
				case 0:
					String os = jsonRequete.optString("OS", "");
					String nomOrdi = jsonRequete.optString("ordi", "");
					// Identification is answered even when the service instance is null; only the
					// desktop registration is skipped.
					ServiceProtocoleTelvarel serviceprotoco = ServiceProtocoleTelvarel.getInstance();
					if (serviceprotoco != null)
						serviceprotoco.identifieDesktop(nomOrdi, os, socket);
					resultat = reponseIdentification();
					break;
				case 1:
					// info d'authentification
					String nomOrdi2 = jsonRequete.optString("ordi", "");
					resultat = reponseAuthentification(nomOrdi2);
					break;
				case 2:
					String grpRep = jsonRequete.optString("groupe", "");
					boolean resultatCreaRep= creerReperes(grpRep, jsonRequete);
					resultat = reponseCreationReperes(grpRep, resultatCreaRep);
					break;
				case 3:
					String grpTrc = jsonRequete.optString("grp", "");
					String trc = jsonRequete.optString("trc", "");
					long id_trc_mac = jsonRequete.optLong("id_trc_mac", 0);
					long id_trc_mob = jsonRequete.optLong("id_trc_mob", 0);
					// The mobile id comes before the desktop id, in the same order as in
					// getDataTrace's signature.
					resultat = getDataTrace(grpTrc, trc, id_trc_mob, id_trc_mac);
					break;
				case 4:
					String grpTrcC = jsonRequete.optString("groupe", "");
					boolean resultatCreaTrace = creerTrace(grpTrcC, jsonRequete);
					resultat = reponseCreationTrace(grpTrcC, resultatCreaTrace);
					
					break;
				case 5:
					// cas particulier "/" essentiel pour vérification de la chaine
					String grpRepEL = jsonRequete.optString("groupe", "");
					boolean consultation = jsonRequete.optBoolean("avec_cloud");
					// couleur
					long couleur = jsonRequete.optLong("couleur");
					if (grpRepEL.startsWith(REQ_GROUPES_REP)) {
						if (grpRepEL.contains("/")) {
							creerGroupeRepere(grpRepEL.split("/")[1], couleur);
							// After creation the matching listing is sent again, which also
							// rebuilds the map so the new group can be addressed at once.
							resultat = getListeGroupesReperes(true);
						}
					}
					else if (grpRepEL.startsWith(REQ_GROUPES_TRC)) {
						if (grpRepEL.contains("/")) {
							creerGroupeTrace(grpRepEL.split("/")[1], couleur);
							resultat = getListeGroupesTraces(true);
						}
					}
					break;
				default:
					;
					
			}
		} catch (JSONException e) {
			logger.debug("JSON Parse Error "+e);
			e.printStackTrace();
		}
		return resultat;
	}
	/**
	 * Reads the user-set "device_name" global setting and falls back to Build.MODEL when it is
	 * null or empty. It runs, and logs, for every message built.
	 */
	static String getMobileName() {
            logger.debug("DEVICE_NAME: new version");
            String safe_string = Settings.Global.getString(
            		TelvarelApplication.getInstance().getContentResolver(), "device_name");
            
            if (safe_string == null || safe_string.length() == 0){
                
                safe_string = Build.MODEL;
            }
            logger.debug("DEVICE_NAME: "+safe_string);
            return safe_string;
    }
	
	/**
	 * Unlike the replies, this message is tagged with "type" rather than "req". It tells the peer
	 * which address and port to contact, along with the device name.
	 */
	static String messageAdvertisement(String adresse, int port) {
		JSONObject advMessage = new JSONObject();
		try {
			advMessage.put("type", "advertisement");
			advMessage.put("adresse", adresse); 
			advMessage.put("port", port);
			advMessage.put("mobile", getMobileName());
		} catch (JSONException e) {
			logger.debug("JSON pb création advertisement : "+e);
		}	
		return advMessage.toString();  
	}

}
