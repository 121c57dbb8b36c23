/*
 * Holds the REST service URLs read from a property-list style XML descriptor, in which each "key"
 * element is followed by its value element. parse walks the top-level dict and hands the dict that
 * follows the "REST" key to parseApi. parseApi fills the URL fields from that dict, and affiche
 * logs them for debugging. Parsing stops silently at the first exception, keeping whatever was
 * assigned so far.
 */
package com.telvarel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DescripteurIgnTelvarel {
    /**
     * Each URL field is overwritten only when its key is found followed by an element named
     * string.
     */
    String urlDataAvalanche ;
    String urlRoutage ;
    String urlAltiPoint ;
    String urlAltiProfil ;
    String urlWxsOls ;
    String urlRedirectTrace ;
    String urlLoginIgn ;
    String urlUploadPoi ;
    String urlUploadParcours ;
    String urlDownload ;

    /**
     * Every URL starts as an empty string, so a key absent from the descriptor leaves "" rather
     * than null for formatting and logging.
     */
    DescripteurIgnTelvarel(){
        urlDataAvalanche = "";
        urlRoutage = "";
        urlAltiPoint = "";
        urlAltiProfil = "";
        urlWxsOls = "";
        urlRedirectTrace = "";
        urlLoginIgn = "";
        urlUploadPoi = "";
        urlUploadParcours = "";
        urlDownload = "";
    }

    /**
     * Children come as alternating key and value elements. key remembers the text of the latest
     * key element so that the next value element can be matched to it.
     */
    void parseApi(Node dict){
        try
        {
            NodeList liste = dict.getChildNodes();
            String key = "";
            for (int l = 0 ; l < liste.getLength() ; l++)
            {
                Node noeud_dict = liste.item(l);
                // Whitespace text nodes between the elements are not element nodes, so this test
                // skips them.
                if (noeud_dict.getNodeType() == Node.ELEMENT_NODE)
                {
                    // A key element with no text child makes getFirstChild return null, which
                    // throws and ends the whole walk through the catch below.
                    if ("key".equalsIgnoreCase(noeud_dict.getNodeName()))
                        key = noeud_dict.getFirstChild().getNodeValue();
                    else
                    {
                        // Key comparison ignores case, and a value is taken only from an element
                        // named string, so a dict or integer after the same key is ignored.
                        if ("EL_down".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlDownload = noeud_dict.getFirstChild().getNodeValue();

                        if ("EL_up".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlUploadParcours = noeud_dict.getFirstChild().getNodeValue();

                        if ("EL_up_poi".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlUploadPoi = noeud_dict.getFirstChild().getNodeValue();

                        if ("EL_login".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlLoginIgn = noeud_dict.getFirstChild().getNodeValue();

                        if ("EL_details_trc".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlRedirectTrace = noeud_dict.getFirstChild().getNodeValue();

                        // Each "%@" placeholder in a templated URL becomes "%s" so that
                        // String.format can fill it; a value "a=%@&b=%@" becomes "a=%s&b=%s".
                        if ("URL_wxs_ols".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlWxsOls = noeud_dict.getFirstChild().getNodeValue().replace("%@", "%s");

                        if ("URL_alti_profil".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlAltiProfil = noeud_dict.getFirstChild().getNodeValue().replace("%@", "%s");

                        if ("URL_alti_point".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlAltiPoint = noeud_dict.getFirstChild().getNodeValue().replace("%@", "%s");

                        if ("URL_routage".equalsIgnoreCase(key) && "string".equalsIgnoreCase(noeud_dict.getNodeName()))
                            urlRoutage = noeud_dict.getFirstChild().getNodeValue().replace("%@", "%s");
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception stops the walk at that point. Fields assigned earlier keep their new
            // values, and the others keep their previous ones.
            e.printStackTrace();
       }
    }

    /**
     * Uses the same key/value pairing as parseApi, and only a dict that follows the REST key
     * changes any field here.
     */
    void parse(Node noeud0){
        try
        {
            NodeList listeu = noeud0.getChildNodes();
            String key = "";
            for (int k = 0 ; k < listeu.getLength() ; k++)
            {
                Node noeud = listeu.item(k);
                if (noeud.getNodeType() == Node.ELEMENT_NODE)
                {
                    if ("key".equalsIgnoreCase(noeud.getNodeName()))
                        key = noeud.getFirstChild().getNodeValue();
                    else
                    {
                        if ("REST".equalsIgnoreCase(key) && "dict".equalsIgnoreCase(noeud.getNodeName()))  //description des url pour le REST
                        {
                            parseApi(noeud);
                        }

                        if ("titre".equalsIgnoreCase(key))
                            if ("string".equalsIgnoreCase(noeud.getNodeName()))
                            {
                            }

                        if ("copyright".equalsIgnoreCase(key))
                            if ("string".equalsIgnoreCase(noeud.getNodeName()))
                            {
                            }

                        if ("zoom_maxi".equalsIgnoreCase(key))
                            if ("string".equalsIgnoreCase(noeud.getNodeName()))
                            {
                            }

                        if ("couches".equalsIgnoreCase(key))
                            if ("dict".equalsIgnoreCase(noeud.getNodeName())) ;

                        if ("territoires".equalsIgnoreCase(key))
                            if ("dict".equalsIgnoreCase(noeud.getNodeName())) ;
                    }
                }
            }
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs nine URLs, one per line, each framed by bars so that empty or space-padded values stay
     * visible.
     */
    void affiche(Logger logger){
        logger.debug("-- URLs API : " + String.format("\ndownload:|%s|,\nuploadParcours:|%s|,\nuploadPoi:|%s|,\nlogin:|%s|,\ntrace:|%s|,\nurl_ols:|%s|,\nurl_routage:|%s|,\nalti_profil:|%s|, \nalti_point:|%s| " ,
                this.urlDownload, this.urlUploadParcours, this.urlUploadPoi, this.urlLoginIgn, this.urlRedirectTrace, this.urlWxsOls, this.urlRoutage, this.urlAltiProfil, this.urlAltiPoint));
    }
}
