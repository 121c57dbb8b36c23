/*
 * Represents one route from a remote leisure service, built on the base trace class. It is created
 * either from listing metadata or from a stored trace record, and stockeWithCat then binds it to a
 * database record in traceData. retour_transfert receives the route's detail JSON, and parseDetail
 * and analyseDetail turn it into a text summary and, when the route is not yet known, into track
 * points and a group of markers in the map's marker store. The thumbnail is downloaded once in the
 * background into the record's icon file, can get a badge drawn over it, and is cached in icon. An
 * inner handler reads the server's reply to an embark or disembark request, shows a toast, and
 * after a successful disembark removes the route through flush.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcours issu de l'espace loisir IGN.
 *
 */
public class ParcoursEspaceLoisir extends Cont_trace implements delegation_transfert
{

   private final static Logger logger = Logger.getLogger("ParcoursEspaceLoisir");

   /**
    * Server-side route id; it keys the database lookup in stockeWithCat and names the marker group
    * "EL_" followed by this id, which toggleVisible and flush address by id.
    */
   int id_ign; // Id du parcours dans la table IGN

   String titre;

   /**
    * Milliseconds since the epoch; 0 is treated as unknown by affiche, and for dateExpire as no
    * expiry by isExpire.
    */
   long dateModif;
   long dateExpire;
   /**
    * When true, a freshly downloaded thumbnail gets the badge overlay and the badged image
    * overwrites the icon file.
    */
   boolean isDdR;
   boolean payant;
   String urlVignette;
   /**
    * Cached thumbnail, null until decoded or downloaded; getIcone, downloadImage and detruire all
    * check it for null.
    */
   Bitmap icon;
   /**
    * When true, analyseDetail skips the track import and marker creation, and parseDetail does not
    * add the route to the store.
    */
   boolean connu; // Parcours connu dans la livres des traces IGN.

   String sousTitre;
   String infosDetail;

   /**
    * Count of markers linked to this route; set from the store's group in the restoring
    * constructor, or accumulated from the detail JSON in analyseDetail.
    */
   int nbReperesAssocies;
   /**
    * Handler from the latest createAnalyseurResultatParcours call; each call replaces it.
    */
   ResultatEmbarquementParcours resultatEmbarquementParcours;
   ArrayList<Coord3> trace;

   /**
    * Passes the new visibility on to this route's marker group, so its markers show and hide
    * together with the trace.
    */
   @Override
   boolean toggleVisible()
   {
      boolean visible = super.toggleVisible();
      logger.debug("toggleVisible parcours IGN");
      ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.toggleVisibleGroupeReperesEL(id_ign, visible);
      return visible;
   }


   /**
    * Starts a background download only when the icon file is missing; otherwise it shows the
    * cached icon and leaves the view unchanged if icon is null. traceData must already hold a
    * CD_Trace_file, so call this after stockeWithCat.
    */
   void downloadImage(ImageView im)
   {
      DownloadImageTask task = new DownloadImageTask(im);

      logger.debug("download urlVignette " + urlVignette);
      if ( ! ((CD_Trace_file) traceData).getIconeFile().exists() )
      {
         task.execute(new String[]{urlVignette});
      }
      else
      {
         if ( icon != null )
         {
            im.setImageBitmap(icon);
         }
      }
   }

   /**
    * Fetches the thumbnail on a worker thread and hands the result to the UI thread in
    * onPostExecute.
    */
   private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
   {
      ImageView vueImage;

      public DownloadImageTask(ImageView bmImage)
      {
         this.vueImage = bmImage;
      }

      @Override
      protected Bitmap doInBackground(String... urls)
      {
         Bitmap bm = null;
         String chaineURL = urls[0];
         logger.debug("vignette background " + chaineURL);
         try
         {
            logger.debug("chargement en background ");
            InputStream istream = new URL(chaineURL).openStream();
            BufferedInputStream bis = new BufferedInputStream(istream, 1024);
            File fis = ((CD_Trace_file) traceData).getIconeFile();

            // Copies in 1024-byte chunks; taille sums the bytes read, for the log line only.
            if ( !fis.exists() )
            {
               fis.createNewFile();
               BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fis), 1024);
               byte[] buf = new byte[1024];
               int taille = 0;
               int nbo;
               while ( (nbo = bis.read(buf)) != -1 )
               {
                  taille += nbo;
                  bos.write(buf, 0, nbo);
               }
               logger.debug("création fichier icone : taille = " + taille);
               bis.close();
               bos.flush();
               bos.close();

               logger.debug("création fichier " + fis.getAbsolutePath() + " taille " + fis.length());
            }

            // decodeFile gives null for an unreadable file. The plain path then returns null, and
            // the badge path throws; that is caught below and also gives null.
            Bitmap bitmap_brute = BitmapFactory.decodeFile(((CD_Trace_file) traceData).getIconePathName());
            if ( isDdR )
            {
               // The badge is drawn on a copy and the raw bitmap is recycled. The badged copy
               // overwrites the file, so the restoring constructor later decodes the badged image
               // directly, and downloadImage does not run the task again because the file exists.
               bm = bitmapVignetteDDR(bitmap_brute);
               bitmap_brute.recycle();
               bitmapToFile(bm, ((CD_Trace_file) traceData).getIconePathName());
            }
            else
            {
               bm = bitmap_brute;
            }
            icon = bm;
         }
         catch ( Exception e )
         {
            logger.debug("Pb chargement vignette : " + e.getMessage());
            e.printStackTrace();
         }
         return bm;
      }

      @Override
      protected void onPostExecute(Bitmap result)
      {
         // result is null after any failure, which clears the view's image.
         vueImage.setImageBitmap(result);
      }
   }


   //////////////////////////////////////////////////////
   // bitmapVignetteDDR()
   // ajout d'un bandeau DDR sur l'image
   // de la vignette de téléchargement
   //////////////////////////////////////////////////////
   private Bitmap bitmapVignetteDDR(Bitmap bim)
   {
      // Copies the thumbnail at the same size and config, then scales the pool badge into the
      // fixed rectangle from (7,7) to (58,58), which is 51 by 51 pixels whatever the thumbnail's
      // size.
      Bitmap bm = Bitmap.createBitmap(bim.getWidth(), bim.getHeight(), bim.getConfig());
      Canvas c = new Canvas(bm);
      c.drawBitmap(bim, 0, 0, null);
      Rect r = new Rect(7, 7, 58, 58);
      c.drawBitmap(BitmapPool.bIGN_DDR, null, r, null);
      return bm;
   }


   //////////////////////////////////////////////////////
   // bitmapToFile
   // sauve un bitmap dans un fichier au format PNG
   //////////////////////////////////////////////////////
   public static void bitmapToFile(Bitmap bm, String nomFichier)
   {
      FileOutputStream out;
      try
      {
         out = new FileOutputStream(nomFichier);
         bm.compress(Bitmap.CompressFormat.PNG, 100, out);
         out.flush();
         out.close();
      }
      catch (Exception e) { }
   }

   @Override
   Bitmap getIcone()
   {
      File f = ((CD_Trace_file) traceData).getIconeFile();
      logger.debug("GET ICONE " + urlVignette +
              ((icon == null) ? " icone null" : "icone existe") +
              (f.exists() ? " fichier icone présent" : "fichier icone absent"));
      if ( (urlVignette == null) || (urlVignette.length() == 0) || (icon == null) || (!f.exists()) )
      {
         return BitmapPool.bIGNrando;
      }
      return icon;
   }


   /**
    * embarquement_ true builds a handler for an embark request, false for a disembark request; the
    * handler is also kept in the field.
    */
   ResultatEmbarquementParcours createAnalyseurResultatParcours(boolean embarquement_)
   {
      resultatEmbarquementParcours = new ResultatEmbarquementParcours(embarquement_);
      return resultatEmbarquementParcours;
   }


   /**
    * Reads the server's reply to an embark or disembark request for the enclosing route and
    * reports it to the user.
    */
   class ResultatEmbarquementParcours implements delegation_transfert
   {
      boolean embarquement;

      ResultatEmbarquementParcours(boolean embarquement_)
      {
         embarquement = embarquement_;
      }

      @Override
      public boolean retour_transfert(InputStream is, Transfert_http.HttpStatusResponse status)
      {
         boolean res = false;

         logger.debug("retour_transfert " + "embarquement" + " : taille " + status.tailleReponse + ", code reponse " + status.codeReponse);

         //Si le service n'a pas répondu, on ne répond pas non plus
         if ( is != null )
         {
            String reponse_string = EspaceLoisir.getInstance().streamToJson(is);
            logger.debug(reponse_string);
            StringBuilder message = new StringBuilder();
            boolean success = false;
            success = parseRetour(reponse_string, message);
            res = success;
            // Toast text: a header line, then "Embarquement" or "Débarquement" with the route
            // title, then the parsed message on its own line.
            final String mess = "IGNrando :\n" + (embarquement ? "Embarquement" : "Débarquement") + " du parcours " + titre + "\n" + message;
            logger.debug(mess);
            // The callback may run off the main thread, and Android toasts must be shown from the
            // UI thread, so the toast is posted there.
            TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable()
            {
               @Override
               public void run()
               {
                  int duree = Toast.LENGTH_SHORT;
                  Toast.makeText(TelvarelActivity.telvarelActivity, mess, duree).show();
               }
            });
            // Only a successful disembark removes the route locally; a failed one keeps it.
            if ( success && (!embarquement) )
            {
               flush();
            }
         }
         return res;
      }

      /**
       * On success the message is the "result" field with "Ok" appended, for example "done"
       * becomes "doneOk", or just "Ok" when the field is absent because optString returns "". On
       * failure it is the "message" field. On invalid JSON success stays false and result stays
       * null, so the text "null" is appended.
       */
      private boolean parseRetour(String reponse_string, StringBuilder message)
      {
         boolean success = false;
         String result = null;
         String message_retour = null;

         try
         {
            // Et parsing du JSON.
            JSONObject jtot = new JSONObject(reponse_string);

            success = jtot.optBoolean("success");
            if ( success )
            {
               result = jtot.optString("result") + "Ok";
            }
            else
            {
               message_retour = jtot.optString("message");
               result = message_retour;
            }
         }
         catch (JSONException e)
         {
            logger.debug("JSON Parse Error " + e.toString());
            e.printStackTrace();
         }
         try
         {
            // gestion du codage UTF-8 issu du fichier json.
            if ( result != null )
            {
               byte[] bytes;
               bytes = result.getBytes("UTF-8");
               result = new String(bytes, "UTF-8");
            }
         }
         catch (UnsupportedEncodingException err)
         {
            // Ignored.
         }

         message = message.append(result);
         return success;
      }
   }


   //////////////////////////////////////////////////////////////////////////
   // Constructeur
   //----------------------------------------------------------------------
   // id : id du parcours IGN de l'objet.
   // dateModif : date de la dernière modification.
   // dateExpire : date d'expiration
   // payant : parcours payant oui/non.
   //////////////////////////////////////////////////////////////////////////
   ParcoursEspaceLoisir(int id_, boolean payant_, long dateModif_, long dateExpire_, String titre_,
                        boolean isddr_, String urlImage_)
   {
      // Builds a route from listing data as an entered trace in import mode, with the filter taken
      // from the import-filter setting.
      super(TypeTrace.TRACE_SAISIE);

      modeImport = true;
      filtre = SettingsRepository.get(BooleanSetting.IMPORT_FILTER);

      id_ign = id_;
      payant = payant_;
      dateModif = dateModif_;
      dateExpire = dateExpire_;
      titre = titre_;
      isDdR = isddr_;
      urlVignette = urlImage_;
      icon = null;
      connu = false;

      nbReperesAssocies = 0;
      logger.debug("Création parcours " + id_ign);
      // traceData stays null until stockeWithCat runs, so the icon methods, which cast and use it,
      // must wait until then.
      traceData = null;
   }


   //////////////////////////////////////////////////////////////////////////
   // Constructeur pour parcours connu
   //////////////////////////////////////////////////////////////////////////
   ParcoursEspaceLoisir(CD_Trace cd)
   {
      // Rebuilds a route from a stored record; titre and payant are not restored here.
      super(cd);

      id_ign = cd.id_ign;
      dateModif = cd.datedebut;
      dateExpire = cd.date_expire;

      nbReperesAssocies = 0;

      // Only file records carry thumbnail data; for other records urlVignette and icon stay null
      // and isDdR stays false.
      if ( cd instanceof CD_Trace_file )
      {
         CD_Trace_file cdf = ((CD_Trace_file) cd);
         urlVignette = cdf.urlVignette;
         isDdR = cdf.ddr;
         File imFile = cdf.getIconeFile();
         if ( imFile.exists() )
         {
            icon = BitmapFactory.decodeFile(cdf.getIconePathName());
         }
         else
         {
            icon = null;
         }
      }

      // Replaces the 0 set above with the number of markers already stored in the "EL_" group for
      // this id.
      nbReperesAssocies = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getNbReperesGroupe("EL_" + id_ign);
   }

   boolean hasReperesAssocies()
   {
      return nbReperesAssocies != 0;
   }

   /**
    * 0 means the route never expires; for example dateExpire 1000 with any later current time
    * gives true.
    */
   boolean isExpire()
   {
      return (dateExpire != 0) && (dateExpire < System.currentTimeMillis());
   }

   void affiche()
   {
      logger.debug("affiche parcours EspaceLoisir");
      logger.debug("id : " + id_ign);
      logger.debug("titre : " + titre);
      if ( dateModif != 0 )
      {
         logger.debug("date modif : " + new Date(dateModif).toString());
      }
      logger.debug("payant : " + payant);
      if ( dateExpire != 0 )
      {
         logger.debug("expiration : " + new Date(dateExpire).toString());
      }
   }

   void stocke(boolean transfert_serveur)
   {
      // Stores under the fixed category "TRACES_ESPACE_LOISIR".
      stockeWithCat(transfert_serveur, "TRACES_ESPACE_LOISIR");
   }

   /**
    * Reuses an existing database record with the same route id, so storing the same route again
    * does not create a second record. Otherwise it creates a file record in the given category.
    * The log line only reports whether the found record is the one already held.
    */
   void stockeWithCat(boolean transfert, String categorie)
   {
      logger.debug("CREATION BD PARCOURS " + categorie);

      CD_Trace trace = DatabaseManagerCloud.getInstance().getTraceByIdIGN(id_ign);
      if ( trace != null )
      {
         logger.debug("la trace existe déjà dans la base ????" + ((trace != traceData) ? "incorrect" : "correct"));
         traceData = trace;
      }
      else
      {
         logger.debug("la trace n'existe pas encore dans la base");
         traceData = new CD_Trace_file(this, categorie);
      }
   }

   // Récupération des infos de détail sous format json.
   @Override
   public boolean retour_transfert(InputStream is, Transfert_http.HttpStatusResponse status)
   {
      logger.debug("retour_transfert détail parcours" + " : taille " + status.tailleReponse + ", code reponse " + status.codeReponse);
      EspaceLoisir.getInstance().nouveauDetailParcoursRecu();

      //Si le service n'a pas répondu, on ne répond pas non plus
      if ( is != null )
      {
         parseJson(is);
      }
      return true;
   }

   /**
    * Goes on to parseDetail only when "success" is true and an "objet" object with type "parcours"
    * is present. JSON errors are logged, and the method always returns true.
    */
   private boolean parseJson(InputStream is)
   {
      String s = EspaceLoisir.getInstance().streamToJson2(is);
      logger.debug(s);

      logger.debug("actualisation detail parcours " + id_ign);

      try
      {
         // Et parsing du JSON.
         JSONObject jtot = new JSONObject(s);

         boolean success = jtot.optBoolean("success");
         logger.debug("success " + success);

         if ( success )
         {
            JSONObject jparcours = null;
            try
            {
               jparcours = jtot.getJSONObject("objet");
            }
            catch (JSONException e)
            {
               logger.debug("JSON Parse pas d'objet " + e.toString());
            }
            if ( jparcours != null )
            {
               String type = jparcours.optString("type");
               if ( "parcours".equals(type) )
               {
                  parseDetail(jparcours);
               }
            }
         }
      }
      catch (JSONException e)
      {
         logger.debug("JSON Parse Error " + e.toString());
         e.printStackTrace();
      }
      return true;
   }

   //////////////////////////////////////////////////////////////////////////
   /// Analyse du détail du parcours au format json :
   //////////////////////////////////////////////////////////////////////////
   protected void parseDetail(JSONObject jparcours)
   {
      Mag_reperes_traces mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

      analyseDetail(jparcours);

      if ( !connu )
      {
         logger.debug("parcours inconnu, ajout au magasin");
         mag_reperes_traces.ajout_trace(this, true);
      }
      Cont_traces.reactualise();
      Cont_liste_traces.reactualise();
   }

   //////////////////////////////////////////////////////////////////////
   // analyseDetail
   // infos de détail, trace et repères associés du parcours
   //////////////////////////////////////////////////////////////////////
   protected void analyseDetail(JSONObject jparcours)
   {
      logger.debug("parse détail parcours " + id_ign);
      Mag_reperes_traces mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

      String type = jparcours.optString("type");
      int id = jparcours.optInt("id");
      // This local shadows the field; the JSON title is used below as the marker group's name.
      String titre = jparcours.optString("titre", "");

      long dateModif = EspaceLoisir.parseDate(jparcours, "derniere_modification");
      // The server's date replaces the stored one when they differ; the stages below are dated
      // with this value.
      if ( dateModif != this.dateModif )
      {
         this.dateModif = dateModif;
         logger.debug("parcours modifié " + DateFormat.getDateTimeInstance().format(this.dateModif));
      }

      setInfosDetail(parseInfosDetail(jparcours));

      logger.debug(connu ? "parcours connu" : "parcours inconnu");
      if ( !connu )
      {
         modeImport = true;
         JSONArray trace_json = jparcours.optJSONArray("trace");
         for (int i = 0; i < trace_json.length(); i++)
         {
            JSONObject pt = trace_json.optJSONObject(i);
            if ( pt != null )
            {
               Geo_loc point_geo = new Geo_loc(new LocationCoordinate2D(pt.optDouble("latitude"), pt.optDouble("longitude")), pt.optDouble("altitude", 0), 0);
               point_geo.cap_calc = -1;
               // Points are appended in array order; null entries in the array are skipped.
               setPosition(point_geo);
            }
         }
         // Records the last point explicitly before the whole trace is saved.
         enregistrerLeDernierPoint();
         logger.debug("sauvegarde de la trace, taille trace : json " + trace_json.length() + " nb points trace " + getNbPoints());
         sauvegarderLaTrace();
      }

      if ( !connu )
      {
         JSONArray poi_lies = jparcours.optJSONArray("poi_lies");
         JSONArray etapes = jparcours.optJSONArray("etapes");

         if ( poi_lies != null )
         {
            // The counts add onto the current value; for example 3 linked POIs and 2 stages on a
            // count of 0 give 5, and the group is created only when the total is not zero.
            nbReperesAssocies += poi_lies.length();
         }
         if ( etapes != null )
         {
            nbReperesAssocies += etapes.length();
         }

         // Création du groupe de repères
         if ( nbReperesAssocies != 0 )
         {
            mag_reperes_traces.nouveauGroupeRepereEL(id_ign, titre);
         }
         logger.debug("création infos parcours (" + nbReperesAssocies + " repères associés)");
         if ( poi_lies != null )
         {
            for (int i = 0; i < poi_lies.length(); i++)
            {
               JSONObject poi_json = poi_lies.optJSONObject(i);
               // The "EL_" plus id category ties each marker to this route's group.
               RepereEspaceLoisir poi = parsePoiLie(poi_json, "EL_" + id_ign);
               // Each POI is stored, added to the store, and then its own detail is requested, in
               // that order.
               poi.stocke(false);
               mag_reperes_traces.ajout_repere(poi);
               EspaceLoisir.getInstance().getDetailPoi(poi);
            }
         }
         if ( etapes != null )
         {
            for (int i = 0; i < etapes.length(); i++)
            {
               JSONObject poi_json = etapes.optJSONObject(i);
               Rep_persist etape = parseEtape(poi_json, "EL_" + id_ign);
               // Stages carry the route's modification date, not a date of their own.
               etape.setDate(this.dateModif);
               mag_reperes_traces.ajout_repere(etape);
            }
         }
      }
      else
      {
         logger.debug("parcours connu, pas d'ajout au magasin");
      }
      modeImport = false;
   }

   ///////////////////////////////////////////////////////
   // parseInfosDetail
   // chaine de caractères répertoriant toutes les rubriques
   // intéressantes du détail à l'exception des infos ajoutées en entête.
   ///////////////////////////////////////////////////////
   private String parseInfosDetail(JSONObject jparcours)
   {
      StringBuilder infos = new StringBuilder();

      // Description
      infos.append(EspaceLoisir.formaterChaine("Description", jparcours.optString("description")));

      // Localisation
      JSONObject localisation = jparcours.optJSONObject("localisation");
      infos.append(EspaceLoisir.formaterLocalisations("Localisation", localisation));

      // catégories
      JSONArray categories = jparcours.optJSONArray("categories");
      infos.append(EspaceLoisir.formaterCategories("Catégories", categories));

      // informations complémentaires.
      JSONArray infos_comp = jparcours.optJSONArray("informations_complementaires");
      infos.append(EspaceLoisir.formaterInfoComp("Informations complémentaires", infos_comp));

      // note moyenne
      int note_moyenne = jparcours.optInt("note_moyenne");
      if ( note_moyenne != 0 )
      {
         infos.append(EspaceLoisir.formaterChaine("Note moyenne", String.valueOf(note_moyenne)));
      }

      // Trace gpx
      infos.append(EspaceLoisir.formaterChaine("Trace gpx", jparcours.optString("trace_gpx")));

      // Infos images du parcours global : il peut y avoir une image, un label, etc.
      infos.append(EspaceLoisir.formaterChaine("Image", jparcours.optString("url_image")));
      infos.append(EspaceLoisir.formaterMultiligne("Labels", jparcours.optJSONArray("labels")));
      infos.append(EspaceLoisir.formaterChaine("Thématique", jparcours.optString("thematique")));
      infos.append(EspaceLoisir.formaterLigne("Types de sol", jparcours.optJSONArray("types_sol")));
      infos.append(EspaceLoisir.formaterChaine("Type de l'itinéraire", jparcours.optString("type_itineraire")));
      infos.append(EspaceLoisir.formaterMultiligne("Commodités d'accès", jparcours.optJSONObject("commodites_acces")));

      // Auteur des infos et contributeurs
      JSONObject auteur = jparcours.optJSONObject("auteur");
      if ( auteur != null )
      {
         auteur.remove("idign");
      }
      infos.append(EspaceLoisir.formaterMultiligne("Auteur", auteur));
      infos.append(EspaceLoisir.formater3Niveaux("Contributeurs", jparcours.optJSONArray("co_contributeur")));

      // Photos videos sons téléchargeables
      JSONArray photo_json = jparcours.optJSONArray("photos");
      if ( photo_json != null )
      {
         infos.append(EspaceLoisir.formaterMultiligne("Photos", photo_json));
      }
      JSONArray videos_json = jparcours.optJSONArray("videos");
      if ( videos_json != null )
      {
         infos.append(EspaceLoisir.formaterMultiligne("Vidéos", videos_json));
      }
      JSONArray sons_json = jparcours.optJSONArray("sons");
      if ( sons_json != null )
      {
         infos.append(EspaceLoisir.formaterMultiligne("Sons", sons_json));
      }

      return infos.toString();
   }


   //////////////////////////////////////////////////////////////////////
   // parseEtape
   //////////////////////////////////////////////////////////////////////
   private Rep_persist parseEtape(JSONObject jetape, String categorie)
   {
      StringBuilder infos = new StringBuilder();

      // Coord3 takes longitude before latitude; a missing altitude defaults to 0.
      Coord3 coordonnee = new Coord3(jetape.optDouble("longitude"), jetape.optDouble("latitude"), jetape.optDouble("altitude", 0));
      int id = jetape.optInt("numero");
      String titre;
      titre = jetape.optString("titre");
      String libelle = "Étape numéro " + id;

      infos.append(EspaceLoisir.formaterChaine("Description", jetape.optString("description")));
      infos.append(EspaceLoisir.formaterChaine("Catégorie", jetape.optString("categorie")));
      infos.append(EspaceLoisir.formaterChaine("Adresse", jetape.optString("adresse")));
      // Added in metres only when not zero; for example 1200 is shown as "1200 m".
      int distance_depart = jetape.optInt("distance_depart");
      if ( distance_depart != 0 )
      {
         infos.append(EspaceLoisir.formaterChaine("distance départ", String.valueOf(distance_depart) + " m"));
      }

      // Photos videos téléchargeables
      JSONArray photo_json = jetape.optJSONArray("photos");
      if ( photo_json != null )
      {
         infos.append(EspaceLoisir.formaterMultiligne("Photos", photo_json));
      }
      JSONArray videos_json = jetape.optJSONArray("videos");
      if ( videos_json != null )
      {
         infos.append(EspaceLoisir.formaterMultiligne("Vidéos", videos_json));
      }

      logger.debug("fin parse étape numéro " + id + ", titre : " + titre);

      Rep_persist etape = new Rep_persist(coordonnee.coord, titre, libelle, categorie, false);
      // The altitude is narrowed to float for the marker.
      etape.setAltitude((float) coordonnee.altitude);
      etape.setInfosDetail(infos.toString());
      return etape;
   }

   private RepereEspaceLoisir parsePoiLie(JSONObject jpoi, String categories)
   {
      Coord3 coordonnee;

      int id = jpoi.optInt("id");
      long maj = EspaceLoisir.parseDate(jpoi, "derniere_modification");
      String titre = jpoi.optString("titre");
      JSONObject localisation = jpoi.optJSONObject("localisation");
      // Without a "localisation" object the marker is built with a null coordinate.
      if ( localisation != null )
      {
         coordonnee = new Coord3(localisation.optDouble("longitude"), localisation.optDouble("latitude"), localisation.optDouble("altitude", 0));
      }
      else
      {
         coordonnee = null;
      }
      logger.debug("fin parse poi lié " + id + ", titre : " + titre);

      return new RepereEspaceLoisir(categories, id, titre, maj, coordonnee);
   }


   /**
    * Deletes the marker group by id, then removes the trace from the store, releases the
    * thumbnail, refreshes the list and closes the details screen.
    */
   void flush()
   {
      Mag_reperes_traces mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

      logger.debug("suppression trace " + id_ign);
      mag_reperes_traces.deleteGroupeReperesEspaceLoisir(id_ign);

      mag_reperes_traces.supprime_trace(this);
      detruire();

      Cont_liste_traces.reactualise();
      TrackDetailsActivity.termine();
   }


   /**
    * Frees the thumbnail's pixel memory, so icon must not be drawn afterwards.
    */
   void detruire()
   {
      if ( icon != null )
      {
         icon.recycle();
      }
   }
}
