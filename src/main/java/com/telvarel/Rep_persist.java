/*
 * A marker whose data persists and can be shown, hidden and exported. Showing and hiding go
 * through the trace layer's marker store. Descriptions fall back to the position when no subtitle
 * is set. export_gpx writes the marker as one GPX wpt element, with optional elements included
 * only when their data exists.
 */
package com.telvarel;

import android.graphics.Bitmap;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Locale;

public class Rep_persist extends Repere_pos implements Serializable
{
	point_trace pt_import_cour;
    StringBuffer val_cour;
    
    Rep_persist(){}

    Bitmap icone(boolean epingle)
    {
		Bitmap bRep_manuel;
    	// Here the thumbnail is fetched on every call without being cached.
    	if(!epingle && photo!=null)
    		bRep_manuel=getThumbnail();
    	else
    		if(epingle) bRep_manuel=BitmapPool.bRepere_posFs;
    		else bRep_manuel=BitmapPool.bRepere_pos;
    	return bRep_manuel;
    }

    Rep_persist(Geo_coords point, String titre, String stitre, String cat, boolean posimut)
    {
		super(point,titre,stitre,cat,posimut);
	}
    
    
    void setPosition(Geo_coords pos, boolean avecAnim)
    {
    	super.setPosition(pos, avecAnim);
    }
    
    void setAltitude(float alti)
    {
    	// Altitude is stored only in poiData, which must be non-null.
    	poiData.setAltitude(alti);
    }
    
    void masquer()
    {
    	ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.masque_repere(this);
    }
    void afficher()
    {
    	ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.affiche_repere(this);
    }
    
    String fiche_detail()
    {
	    return super.fiche_detail();
    }

    String description()
    {
    	return titre;
    }
    
    String sous_titre()
    {
    	// With no subtitle, the position's own description is used.
    	return sous_titre!=null?sous_titre:position.description();
    }

    private static String echapperXml(String s)
    {
    	if(s==null) return null;
    	// The & is replaced first so the entities added after it are not escaped again. For
    	// example, "A&B<C" becomes "A&amp;B&lt;C".
    	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Locale.US keeps a decimal point in the coordinates. ele and time are written only for
     * Geo_loc positions, with ele also needing a nonzero altitude. desc needs infos_detail and
     * link needs a photo. sym holds the class name and type holds the category. Any exception from
     * write is caught and discarded.
     */
    void export_gpx(OutputStream flux)
    {
    	@SuppressWarnings("deprecation")
		String pt=String.format(Locale.US, "  <wpt lat=\"%f\" lon=\"%f\">\n" 
    	    	+"%s"
    	    	+"%s"
    	        +"    <name>%s</name>\n"
    	        +"    <cmt>%s</cmt>\n"
    	        +"%s" 
    	        +"    <src>iPhiGÃ©Nie, cartes IGN sur iPhone/iPad</src>\n"
    	        +"%s"
    	        +"    <sym>%s</sym>\n"
    	        +"    <type>%s</type>\n"
				+"  </wpt>\n",
    			position.wgs84.getLatitude(),position.wgs84.getLongitude(),
    	 	   (position instanceof Geo_loc && ((Geo_loc)position).gps_gsm.getAltitude()!=0)?String.format("    <ele>%.0f</ele>\n",((Geo_loc)position).gps_gsm.getAltitude()):"",
	    	   (position instanceof Geo_loc)?String.format("    <time>%s</time>\n",((Geo_loc)position).gps_gsm.getTime()):"",
	    	   echapperXml(titre),
	    	   echapperXml(sous_titre),
	    	   (null!=infos_detail)?String.format("    <desc>%s</desc>\n",echapperXml(infos_detail)):"",
	    	   (photo!=null)?String.format("    <link href=\"%s\"><text>ALAsset NSURL</text></link>\n",photo.toString().replaceAll("&", "&amp;")):"",
	    	   getClass().getName(),
	    	   categorie
    			);

    	try {
    		flux.write(pt.getBytes());
    	} catch(Exception e) {}
    }
}
