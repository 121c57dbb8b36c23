package com.telvarel;

import org.json.JSONObject;

/**
 * Parcours produit avec la fonction de recherche de l'espace loisir IGN.
 *
 */

class ParcoursRecherche extends ParcoursEspaceLoisir
{
   private final static Logger logger = Logger.getLogger("ParcoursEspaceLoisir");

   ParcoursRecherche(int id_, boolean payant_, long dateModif_, long dateExpire_, String titre_, boolean isddr_, String urlImage_)
   {
      super(id_, payant_, dateModif_, dateExpire_, titre_, isddr_, urlImage_);
   }

   ParcoursRecherche(CD_Trace cd)
   {
      super(cd);
   }
   //////////////////////////////////////////////////////////////////////////
   /// Analyse du détail du parcours au format json :
   //////////////////////////////////////////////////////////////////////////
   @Override
   protected void parseDetail(JSONObject jparcours)
   {
      Mag_reperes_traces mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

      logger.debug("parse détail Recherche 1 " + connu);

      // A track with fewer than two points counts as empty.
      boolean trace_vide = !(getNbPoints() > 1);

      // Trace vide : le parcours est considéré comme non connu.
      if ( trace_vide )
      {
         connu = false;
      }

      logger.debug("parse détail Recherche 2 trace vide " + trace_vide);

      analyseDetail(jparcours);
      TrackDetailsActivity.reactualise();
   }

}
