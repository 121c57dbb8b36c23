/*
 * Writes traces and groups as GPX text into a caller-supplied writer, and reads GPX back into
 * tracks, routes, waypoints and palette entries through a nested SAX handler. For export,
 * ouvrir_export_gpx or ouvrir_sauvegarde_groupe_gpx stores the writer in flux and writes the
 * header, export_gpx is called once per trace, and the matching closing method writes the root end
 * tag. For import, building an XmlTraceRepereParser runs the whole parse. startElement and
 * endElement drive a small state machine on Etats, filling Cont_trace objects and reperes that are
 * handed to mag. Write errors are logged, never thrown.
 */
package com.telvarel;

import android.content.Intent;
import android.net.Uri;

import com.telvarel.common.presentation.dialogs.MessageUsagerKt;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** manipulation de traces au format XML
 */

public class XmlTrace {
	
	/**
	 * Shared by export and import; every IOException from a write is logged here instead of
	 * propagating, so a failing writer yields truncated GPX while the void methods return
	 * normally.
	 */
	private static final Logger logger = Logger.getLogger(XmlTrace.class);
	
	//variables pour la sauvegarde export gpx
	private Cont_trace trace;
	/**
	 * Point model of the trace being exported, loaded by export_gpx; iterated as segments of
	 * point_trace.
	 */
	private Cont_trace.ModeleTrace mtrace;
	/**
	 * Set only by ouvrir_export_gpx or ouvrir_sauvegarde_groupe_gpx; every other writer method
	 * dereferences it, so calling them first throws NullPointerException, which the IOException
	 * catches do not intercept.
	 */
	private OutputStreamWriter flux;
	
	
	/**
	 * Writes the opening rte or trk tag and the trace's name, cmt, optional desc, src, a urn link
	 * holding start time in seconds and colour, and type; forcerRoute turns any trace into a
	 * route.
	 */
	void ouvrir_export_trace_gpx(boolean forcerRoute)
	{
		// The desc element is emitted only when details exist; otherwise the empty string still
		// fills its %s slot.
		String desc = null;
		if (trace.getInfosDetail()!=null)
		{
			desc = String.format("  <desc><![CDATA[%s]]></desc>\n",trace.getInfosDetail());
		}
        else	
			desc = "";
		
		String type = trace.getCategorieName();
		// The " (TR)" suffix is what the importer looks for: a route whose type ends with "(TR)"
		// gets the subtitle "TR" back.
		if ((trace.isTraceNavigable()) || (forcerRoute))
		{
			type=type + " (TR)";
		}
	
		
	// Locale.US keeps a dot as decimal separator in dt; a start of 1500 ms gives 1500/1000.0 =
	// 1.5, written dt=1.500000.
	String desc_trk = String.format (Locale.US,
			"%s\n"+
			"  <name><![CDATA[%s]]></name>\n"+
			"  <cmt><![CDATA[%s]]></cmt>\n"+
			"%s"+
			"  <src>iPhiG\u00e9Nie les cartes iGN sur androidPhone/androidPad,iPhone/ipad, french maps on androidPhone/androidPad, iPhone/iPad</src>\n"+
			"<link href=\"urn:ipg_trc:dt=%f;coul=%s\"></link>"+
			"  <type><![CDATA[%s]]></type>\n" , 
				(((trace.isRoute())||(forcerRoute))?"<rte>":"<trk>") ,
				trace.getTitre() , 
				trace.getSousTitre() , 
				desc,
				trace.getDateDebutAsLong()/1000.0,
				PaletteCouleur.longToUnsignedString(trace.getColorAsLong()),
				type);
			
		try {
			flux.write(desc_trk,0,desc_trk.length());
		} catch (IOException e) {
			logger.error("XML Trace",e);
		}
		
	}

	
	/**
	 * Must receive the same forcerRoute as ouvrir_export_trace_gpx, since the tag chosen here has
	 * to match the opening one.
	 */
	void cloture_export_trace_gpx(boolean forcerRoute)
	{
		String desc_trk = (((trace.isRoute())||(forcerRoute))?"</rte>\n":"</trk>\n");
		try {
			flux.write(desc_trk,0,desc_trk.length());
		} 
		catch (IOException e) {
			logger.error("XML Trace",e);
		}
	}
	
	/**
	 * Segment wrappers are only written by export_gpx for non-route traces that are not forced
	 * into routes.
	 */
	void ouvrir_segment_gpx()
	{
		try {
			String trkseg = "  <trkseg>\n";
			flux.write(trkseg,0,trkseg.length());
		} catch (IOException e) {
			logger.error("XML Trace",e);
		}
	}
	void cloture_segment_gpx()
	{
		try {
			String end_trkseg = "  </trkseg>\n";
			flux.write(end_trkseg,0,end_trkseg.length());
		} catch (IOException e) {
			logger.error("XML Trace",e);
		}
	}
	
	/**
	 * Writes one point as rtept or trkpt; a navigable point in a trace also carries its audio
	 * guidance link and a marker type so the importer can restore it as a beacon.
	 */
	void export_point_gpx(point_trace pt , boolean forcerRoute, DonneesGuidage donneesGuidage)
	{
			
		String ept = (((trace.isRoute())||(forcerRoute))?"rtept":"trkpt");
		StringBuffer sb = new StringBuffer();
		
		String timeString= Licence.FORMAT_DATE_ISO8601.format(new Date(pt.temps),sb,new FieldPosition(0)).toString();
		// With forcerRoute set, only navigable points pass, so a forced route keeps just its
		// guidance beacons; without it every point is written.
		if (!(forcerRoute) || (pt.isNavigable()))
		{
			String msgAudio= "";
			// Plain track points, and any point of a forced route, get no extra children: msgAudio
			// stays empty.
			if (!pt.isNavigable() || forcerRoute)
			{
				//c'est un point de trace  -> on ne fait rien c'est bon
			}
			else
			{
				//c'est une balise de guidage	
				DonneesGuidage.GuidageBalise guidageBalise = null;		
				if (donneesGuidage!=null)
				{
					guidageBalise = donneesGuidage.getDonneesGuidageBalise(pt);
				}
				// The audio link is added only for a beacon with a non-empty message; &, < and >
				// are escaped because the text is not in CDATA, e.g. "A & B" becomes "A &amp; B".
				if ((guidageBalise!=null) && (guidageBalise.getMessageAudio()!=null) && (guidageBalise.getMessageAudio().length()>0))
				{
					msgAudio = String.format("<link href=\"urn:ipg_audio:dist=%d;coul=%d;\"><text>%s</text></link>",
							(int)guidageBalise.distanceDeclenchement, guidageBalise.typeBalise ,
							guidageBalise.getMessageAudio().replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
				}
				
				// In a trace the <type>iPGN_wpt</type> marker is needed because the importer sets
				// navigable from it; in a route it is omitted since the importer forces every
				// rtept navigable.
				if (!trace.isRoute())
				{
					//une balise dans une trace
					if (!msgAudio.equals(""))
						msgAudio+="\n"; 
					msgAudio = msgAudio+"<type>iPGN_wpt</type>\n";

				}	
				else
				{
					//balise dans une route
					if (!msgAudio.equals(""))
						msgAudio+="\n";
									
				}
				
				
			}
			    
				String alti="";
				// Zero altitude and zero time are omitted; on import a missing value leaves 0, so
				// zero survives a round trip. Altitude is rounded to whole units, 123.6 giving
				// 124.
				if (pt.alti!=0.0)
				alti = String.format("    <ele>%.0f</ele>\n", pt.alti);
			    
				String temps = "";
				if (pt.temps!=0.0)
					temps = String.format("    <time>%s</time>\n", timeString);
						
				// Locale.US again for dot decimals; %f keeps six decimals, so a latitude of
				// 45.1234567 is written 45.123457.
				String pt_desc = String.format (Locale.US,  "  <%s lat=\"%f\" lon=\"%f\">\n"+
						    											"%s" +
						    											"%s" +						    											
						    											"%s" +
						    											"  </%s>\n",
						    											    	ept ,
						    				                            pt.loc2d.getLatitude() , pt.loc2d.getLongitude() ,
						    				                            alti,
						    				                            temps,
						    				                            msgAudio,
						    				                            ept);
						    	
				try {
						flux.write(pt_desc,0, pt_desc.length());
					
				} catch (IOException e) {
					logger.error("XML Trace",e);
				}
		}
	}
	
	
	
	/**
	 * Stores the trace and its file model, then writes opening, segments, points and closing;
	 * nothing at all is written when getModeleFromFile returns null.
	 */
	void export_gpx(Cont_trace trace , boolean forcerRoute)
	{
		this.trace = trace;
		mtrace = trace.getModeleFromFile();
		
		logger.debug("export_gpx "+trace.hashCode()+" "+trace.getTitre());
		
		if (mtrace!=null)
		{
			ouvrir_export_trace_gpx(forcerRoute);
			// Routes get no trkseg wrappers, so points of every segment land directly inside rte
			// and become one sequence when read back.
			for (Segment seg : mtrace)
			{
				if (!trace.isRoute() && !forcerRoute)
				{
					ouvrir_segment_gpx();
				}
				for (point_trace pt : seg)
				{
					export_point_gpx(pt, forcerRoute, trace.getDonneesGuidage());
				}
				
				if (!trace.isRoute() && !forcerRoute)
				{
					cloture_segment_gpx();
				}
				
			}
			cloture_export_trace_gpx(forcerRoute);
		}
	}
	
	
	/**
	 * First call of a plain export: keeps the writer and writes XML declaration, gpx root and
	 * metadata, with the author fixed to "export"; cloture_export_gpx must end the document.
	 */
	void ouvrir_export_gpx (OutputStreamWriter oos, String nomgroupe)
	{
		this.flux = oos;
		
		// The "grp_trc:" prefix lets the importer recreate the group: "Alpes" is written
		// "grp_trc:Alpes", and reading it back skips 8 characters after the match to yield
		// "Alpes".
		String desc = String.format("<desc><![CDATA[grp_trc:%s]]></desc>\n",nomgroupe);
		StringBuffer sb = new StringBuffer();
		String desc_gpx = String.format (Locale.US,
						"<?xml version=\"1.0\"?>\n" +
						"<gpx\n" +
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
						"xmlns=\"http://www.topografix.com/GPX/1/1\"\n" +
						"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n" +
						"version=\"1.1\"\n"+
						"creator=\"iPhiG\u00e9Nie-%s http://cartes-gpx.example/\">\n" +
						"<metadata>\n"+
						"    <name><![CDATA[%s]]></name>\n"+
						"%s\n" +
						"    <author><name><![CDATA[%s]]></name></author>\n"+
						  "    <time>%s</time>\n"+
						"</metadata>\n",
						"Android 11.0.5-A - 319",
						nomgroupe,
						desc,
						"export",
						Licence.FORMAT_DATE_ISO8601.format(new Date(),sb,new FieldPosition(0)));
		
		
		try {
			flux.write(desc_gpx,0,desc_gpx.length());
		} catch (IOException e) {
			logger.error("XML Trace",e);
		}
	}
	void cloture_export_gpx()
	{
		String fermeture = "</gpx>\n" ;
			
		try {
			flux.write(fermeture,0,fermeture.length());
		} 
		catch (IOException e) {
			logger.error("XML Trace",e);
		}
	}
	
	/**
	 * Same header as ouvrir_export_gpx but with the caller's author and a metadata urn link
	 * holding colorG as given; the importer reads that colour into gCouleurCour because its state
	 * is still METADATA there.
	 */
	void ouvrir_sauvegarde_groupe_gpx (String nomgroupe , OutputStreamWriter oos, String creatorName, String colorG)
	{
		this.flux = oos;
		String desc = String.format("<desc><![CDATA[grp_trc:%s]]></desc>\n",nomgroupe);
		StringBuffer sb = new StringBuffer();
		String desc_gpx = String.format (Locale.US,
						"<?xml version=\"1.0\"?>\n" +
						"<gpx\n" +
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
						"xmlns=\"http://www.topografix.com/GPX/1/1\"\n" +
						"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n" +
						"version=\"1.1\"\n"+
						"creator=\"iPhiG\u00e9Nie-%s http://cartes-gpx.example/\" >\n"+						
						"<metadata>\n"+
						"    <name><![CDATA[%s]]></name>\n"+
						"%s\n" +
						"    <author><name><![CDATA[%s]]></name></author>\n"+
						"    <link href=\"urn:ipg_grep:coul=%s\"></link>"+
						"    <time>%s</time>\n" +
						"</metadata>\n",
						"Android 11.0.5-A - 319",
						nomgroupe,
						desc,
						creatorName,
						colorG,
						Licence.FORMAT_DATE_ISO8601.format(new Date(),sb,new FieldPosition(0)));
		
		try {
			flux.write(desc_gpx,0,desc_gpx.length());
		} catch (IOException e) {
			logger.error("XML Trace",e);
		}
		
	}
	/**
	 * Ends a document started by ouvrir_sauvegarde_groupe_gpx; flux must still be the same writer.
	 */
	void cloture_sauvegarde_groupe_gpx()
	{
		String fermeture = "</gpx>\n";
		try {
			flux.write(fermeture,0,fermeture.length());
		} 
		catch (IOException e) {
			logger.error("XML Trace",e);
		}
	}
	
	
	
	
	
	/**
	 * SAX handler that imports GPX into mag; each constructor runs parse itself. Fields ending in
	 * Cour hold the element being read, and etat tells endElement which parent a closing child
	 * belongs to.
	 */
	static class XmlTraceRepereParser extends DefaultHandler {
		// utilises par l'import (trace, groupe de la trace auquel elle est rattachee, etat du chargement)
		Mag_reperes_traces mag;
		/**
		 * Both import groups stay null until a constructor supplies one or the metadata desc names
		 * one; once set, later trk, rte or wpt elements never create another.
		 */
		CD_Categorie_repere importGroupReperes = null;
		CD_Categorie_trace importGroupTraces = null;
		
		private Cont_trace importTraceCour;
		/**
		 * Default trace group id, replaced by the constructor's group or a group created from
		 * metadata.
		 */
		private String groupeIdCour = "TRACES_IMPORT";
		private String groupeCour ;
		private String titreCour ;
		private String sousTitreCour ;
		private String infodetailCour ;
		private point_trace pt_import_cour;
		private Date dateDebut;
		/**
		 * couleurCour comes from a link inside a trace or waypoint, gCouleurCour from a link
		 * inside metadata and only colours newly created groups; both are ABGR longs converted to
		 * ARGB ints when applied.
		 */
		private long couleurCour ;
		private long gCouleurCour;
		// parse du gpx
		enum Etats { TRK, TRKSEG, TRKPT , METADATA, WPT};
		enum EtatsMeta {NONE, AUTHOR}
		private Etats etat;
		private EtatsMeta etatMeta;
		/**
		 * Text gathered by characters since the latest startElement; every start resets it, so a
		 * parent's text that follows a child element is lost.
		 */
		private StringBuffer val_cour;
		/**
		 * Count of trkseg in the current trace: the first uses the trace's initial segment, each
		 * later one calls ajouterSegment, so three segments mean two calls.
		 */
		private int nbseg;
		/**
		 * dateDebut is taken from the first point of the current trace whose time parses.
		 */
		private boolean premierPoint;
		private float k_filtre;
		
		private String groupeTraceId;
		private boolean inCloudCour = false;

		private String titreRepereCour;
		private String sousTitreRepereCour;
		private String infosDetailRepereCour;
		private double altiRepereCour;
		private String uriCour;
		private String photoRepereCour;
		/**
		 * Text of the latest <text> element, consumed and cleared when a navigable point ends.
		 */
		private String messageGuidageBalise;
		private String groupeRepIdCour= "REPERES_IMPORT";
		private double latRepereCour;
		private double lonRepereCour;
		private String classeRepereCour;
		private DonneesGuidage donneesGuidageCour;
		/**
		 * Only an ipg_audio link sets these two, and they are not reset per point, so a beacon
		 * without its own link reuses the previous values.
		 */
		private float distancePreBalise;
		private byte typeBalise;
		
		
		/**
		 * Text of the metadata desc, searched for "grp_rep" when a waypoint starts and "grp_trc"
		 * when a trace starts.
		 */
		String nomFuturGroupe = null;
		
	
		/**
		 * Imports into the default groups unless the metadata desc names one.
		 */
		public XmlTraceRepereParser(InputStream xmlFile)
	    {
	        this.mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
	        // parse the content
	        parse(xmlFile);
	    }
		
		/**
		 * groupe must really be a CD_Categorie_repere_file, or the cast throws before anything is
		 * parsed; waypoints then go to its id.
		 */
		public XmlTraceRepereParser(InputStream xmlFile, CD_Categorie_repere groupe)
		 {
			  
			 importGroupReperes = groupe;
			 inCloudCour = ((CD_Categorie_repere_file)groupe).isInCloud();
			 this.mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
			 groupeRepIdCour = groupe.id;
		     parse(xmlFile);
		 }
		 /**
		  * Same as the previous constructor for traces; its cloud flag is passed to every imported
		  * trace.
		  */
		 public XmlTraceRepereParser(InputStream xmlFile, CD_Categorie_trace groupe)
		 {
			 importGroupTraces = groupe;
			 this.mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
			 groupeIdCour = groupe.id;
			 inCloudCour = ((CD_Categorie_trace_file)groupe).isInCloud();
		     parse(xmlFile);
		 }
		 
		 /**
		  * Chooses the source from the intent scheme; other schemes import nothing.
		  */
		 public XmlTraceRepereParser(Intent intent)
		 {
			 this.mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
			 groupeIdCour = "TRACES_IMPORT"; 
			 InputStream src = null;
			 String scheme = intent.getScheme();
			 if ("content".equals(scheme))
			 {
				// For content URIs the intent data is not opened: a file already copied to
				// import_tmp.gpx in the app directory is read, and if it cannot be opened the
				// import silently does nothing.
				File tempFile = new File(TileCache.getTelvarelDir(),"import_tmp.gpx");
				try {
					src = new FileInputStream(tempFile);
				} catch (IOException e) {
				}
				if (src!=null)
				{
					 parse(src);
				}
				return;
			 }
			 else if ("file".equals(scheme))
			 {
				 logger.debug("scheme "+ scheme +" "+intent.getDataString());
				 try {
					// For file URIs the stream is opened through the content resolver; on failure
					// only a log entry remains.
					src = TelvarelActivity.telvarelActivity.getContentResolver().openInputStream(intent.getData());
				 } 
				 catch(Exception e)
				 {
					logger.error("XML Trace",e);
				 }
				 if (src!=null)
		         {
		        	parse(src);		        	
		         }
		        
		     }
			 else if ("http".equals(scheme)||"https".equals(scheme))
			 {
				 logger.debug("XmlTraceRepereParser "+intent.getDataString());
				 Transfert_http protocolTransfert = Transfert_http.getInstance();
				 // Download is asynchronous, so parse runs later in the callback on the transfer's
				 // thread; the callback returns true only when a stream arrived.
				 protocolTransfert.loadHttp(intent.getDataString(), null, new delegation_transfert() {
					 
					 @Override
					 public boolean retour_transfert(InputStream input,Transfert_http.HttpStatusResponse status) {
							if (input!=null)
							{
								parse(input);
								return true;
							}
							else
								return false;
					 }
					 
				 },0,5);
			 }
			 
		 }
		 
		/**
		 * Dock changes are posted to the UI thread because parse may run on a worker thread;
		 * failures are only logged.
		 */
		private void showImportProgressBar() 
		{
			try {
			TelvarelActivity.telvarelActivity.runOnUiThread(
				    		new Runnable() { 
				    		    public void run() { 
				    		    	 logger.debug("Run debut de xmltraceParse");
				    		    	 TelvarelActivity.telvarelActivity.showDockInfosImport();
				    		    }
				    		});
			}
			catch(Exception e)
			{
				logger.error("XML Trace",e);
				}
		}
		private void hideImportProgressBar() 
		{
			try {
				TelvarelActivity.telvarelActivity.runOnUiThread(
					    		new Runnable() { 
					    		    public void run() { 
					    		    	 logger.debug("Run fin de xmltraceParse");
					    		    		TelvarelActivity.telvarelActivity.showDock();
					    		    }
					    		});
			}
			catch(Exception e)
			{
				logger.error("XML Trace",e);
				}
		
		}
		
		/**
		 * Runs one import: picks a charset from the first line, parses with this handler, and
		 * deletes the current trace if parsing failed.
		 */
		private void parse(InputStream xmlFile)
		{
			// groupeTraceId is cleared per parse so a "[suivis]" type from a previous file does
			// not carry over.
			groupeTraceId = null;
			
			SAXParser parser;
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handlers compare local names, which only a namespace-aware parser gives everywhere
			spf.setNamespaceAware(true);
			
			showImportProgressBar();
			
			// Held true for the whole parse and cleared in finally, so an exception cannot leave
			// the flag set.
			Service_altimetrie.BLOQUE = true;
			
			// erreur stays true on success and is set false on failure; the check after the try
			// deletes the trace only when it is false.
			boolean erreur = true;
			// une erreur a la fermeture du flux ne remet pas en cause l'import
			boolean parseTermine = false;
	        try {
	        	
	        	parser = spf.newSAXParser();
	        	
	        	BufferedInputStream bis= new BufferedInputStream(xmlFile);
	        	
	          	// Up to 100 bytes of the first line are read and then reset; the mark limit of
	          	// 1000 covers that read. At end of stream read returns -1, and the counter still
	          	// stops the loop.
	          	bis.mark(1000);
	        	StringBuffer entete = new StringBuffer();
	        	int car = bis.read();
	        	int i=0;
	        	while ((car !='\n') && (i<100))
	        	{
	        		entete.append((char)car);
	        		car = bis.read();
	        		i++;
	        	}
	        	
	        	bis.reset();
	        	
	        	InputStreamReader in;
	        	// Any "8859" in the first line selects ISO-8859-15, else UTF-8; a declaration
	        	// naming ISO-8859-1 is thus read as ISO-8859-15. Because a character stream is
	        	// given, the parser ignores the declared encoding.
	        	if (entete.toString().contains("8859"))
	        		in = new InputStreamReader(bis,"ISO-8859-15");
	        	else
	        		in = new InputStreamReader(bis,"UTF-8");
	 		            
	        	InputSource is = new InputSource();
	        	is.setCharacterStream(in);
	        	
	        	logger.debug("InputSource getEncoding : "+in.getEncoding());      
	        	
	        	parser.parse(is, this);
	        	// Set before closing, so an IOException from close is told apart from a failure
	        	// during parsing.
	        	parseTermine = true;
	        	xmlFile.close();
	        	
	        } catch (ParserConfigurationException e) {
	        	logger.error("XML Trace",e);
	        	final ParserConfigurationException pce = e;
	        	 TelvarelActivity.getInstance().runOnUiThread(
	     		    		new Runnable() { 
	     		    		    public void run() { 
	     		    		    	MessageUsagerKt.warningUsager(TelvarelActivity.getInstance(), "ParserConfigurationException "+String.valueOf(pce)); 		    		
	     		    		    }
	     		    		});
	        	erreur=false;
	        	
	        } catch (SAXException e) {
	        	logger.error("XML Trace",e);
	        	final SAXException saxe = e;
	          	 TelvarelActivity.getInstance().runOnUiThread(
	     		    		new Runnable() { 
	     		    		    public void run() { 
	     		    		    	MessageUsagerKt.warningUsager(TelvarelActivity.getInstance(), "SaxException "+String.valueOf(saxe));; 		    		
	     		    		    }
	     		    		});
	        	erreur=false;
			        	
	        } catch (IOException e) {
	        	logger.error("XML Trace",e);
	        	final IOException ioe = e;
	        	TelvarelActivity.getInstance().runOnUiThread(
		    		new Runnable() { 
		    		    public void run() { 
		    		    	MessageUsagerKt.warningUsager(TelvarelActivity.getInstance(), "IOException "+String.valueOf(ioe)); 		    		
		    		    }
		    		});
	        	// An IOException after parsing finished still warns the user but keeps the import.
	        	if (!parseTermine)
	        		erreur=false;
	        
	        } catch (Exception e)
	        {
	        	logger.error("XML Trace",e);
	        	if (!parseTermine)
	        		erreur=false;
	      
			} finally
			{
				logger.debug("fin de xmltraceParse");
		    	hideImportProgressBar();
		    	Service_altimetrie.BLOQUE = false;	    	
			}
	        // Only importTraceCour, the most recently started trace, is deleted on failure; traces
	        // completed earlier were already added to mag and stay.
	        if (!erreur)
	        {
	        	if (importTraceCour!=null)
	        	{
	        		logger.trace("erreur de trace parse -> "+importTraceCour.getTitre());
	        		importTraceCour.delete();         		// on efface la trace car le fichier ne contenait pas les bonnes donnees
	        	}
	        }
        	else
        	{
	        	if (importTraceCour!=null)
	        		logger.trace("Import trace ok "+importTraceCour.data_segs.size()+"segs, "+importTraceCour.data_segs.get(0).size()+" points");
        	}
	            
		}
		

		public void processingInstruction(String target, String data) {
           logger.debug("processingInstruction "+target+" --- "+data);
           

        }
		
		public void startDocument() throws SAXException
	    {
	        super.startDocument();
	    }
		
		// les entites externes ne sont pas chargees
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
		
		/**
		 * Dispatches on the local name: container elements set etat, and per-element fields are
		 * reset; every call ends by clearing val_cour.
		 */
		@Override
		public void startElement(String namespaceURI, String elementName,
				String qName, Attributes attributeDict) 
		{
			logger.debug("startElement : " + elementName + " "+ qName +" "+attributeDict);
			// Local names are compared: the factory is namespace-aware (see parse).
			if (elementName.equals("metadata"))
			{
				etat=Etats.METADATA;
				etatMeta=EtatsMeta.NONE;
				
			}
			else if (elementName.equals("author"))
			{
				etatMeta=EtatsMeta.AUTHOR;
			}
			else if (elementName.equals("link"))
			{
			    // Only urn links matter. An ipg_audio link gives beacon distance and type;
			    // "urn:ipg_audio:dist=30;coul=2;" yields 30 and 2, and a missing field comes back
			    // as 0 from the helpers.
			    uriCour=attributeDict.getValue("href");
			    if ((uriCour!=null) && (uriCour.contains("urn")))
			    {
			    	
			    	if (uriCour.contains("ipg_audio"))
			    	{
			    		//c'est une balise de guidage audio
			    		try {
			    			typeBalise = getTypeBalise(uriCour);			    			
			    		}
			    		catch(Exception e) 
			    		{
			    			typeBalise = 0;
			    		}
			    		try {
			    			distancePreBalise = getDistPreBalise(uriCour);			    			
			    		}
			    		catch(Exception e) 
			    		{
			    			distancePreBalise = 50.0f;
			    		}			
			    	}
			    	else if (uriCour.contains("coul"))
					{
			    		// etat is still METADATA for a link inside metadata, because nothing
			    		// changes it until a wpt, trk or rte starts.
			    		if (etat==Etats.METADATA)
					    	 {
					    		 gCouleurCour = getTrackColor(uriCour);
					    	 }
			    		else
			    		 {
			    			 couleurCour = getTrackColor(uriCour);
			    		 }
					}
			    }			
			 
			}
			else if (elementName.equals("wpt"))
			{
				// A waypoint group is created from "grp_rep" in the metadata desc only if none
				// exists yet; "[palette_couleur]" sets groupeCour without creating a group.
				String nomNouveauGroupe = null;
			    if (nomFuturGroupe !=null)
				{
				   // Skipping 8 characters drops "grp_rep:", so "grp_rep:Sommets" creates the
				   // group "Sommets-import".
				   int iGrp = nomFuturGroupe.indexOf("grp_rep");
				   if (iGrp>=0)
				    nomNouveauGroupe = nomFuturGroupe.substring(iGrp+8);
				} 
			   if ( (nomNouveauGroupe!=null) && (nomNouveauGroupe.length()>0) && (importGroupReperes==null) )
				{
					if (!nomNouveauGroupe.equals(("[palette_couleur]")))
					{	
					importGroupReperes = ((Mag_reperes_traces_file)mag).nouveauGroupe(nomNouveauGroupe+"-import", false, 0L);
					importGroupReperes.setColor(Cont_trace.colorLongABGRToIntARGB(gCouleurCour));
					groupeRepIdCour = importGroupReperes.id;
					}
					groupeCour = nomNouveauGroupe; 
				}
				etat=Etats.WPT;
				infosDetailRepereCour = null;
				photoRepereCour = null;
				classeRepereCour = null;
				altiRepereCour = 0.0;
				// lat and lon are required: a missing attribute makes parseDouble throw, and the
				// exception ends the whole parse through its generic catch.
				latRepereCour = Double.parseDouble(attributeDict.getValue("lat"));
				lonRepereCour = Double.parseDouble(attributeDict.getValue("lon"));
			}
			else if (elementName.equals("trk"))
			{
				// Same group rule with "grp_trc"; default title, subtitle and details are the
				// current date, time and "comment ..." until name, cmt or desc replace them.
				String nomNouveauGroupe = null;
				int iGrp =-1; 
				if (nomFuturGroupe !=null)
				{
				   iGrp = nomFuturGroupe.indexOf("grp_trc");
				   if (iGrp>=0)
					nomNouveauGroupe = nomFuturGroupe.substring(iGrp+8);
				} 
			   if ( (nomNouveauGroupe!=null) && (nomNouveauGroupe.length()>0) && (importGroupTraces==null) )
				{
					importGroupTraces = ((Mag_reperes_traces_file)mag).nouveauGroupeTrace(nomFuturGroupe.substring(iGrp+8)+"-import", false, 0L);
					importGroupTraces.setColor(Cont_trace.colorLongABGRToIntARGB(gCouleurCour));
					groupeCour = nomFuturGroupe.substring(iGrp+8);
					groupeIdCour =importGroupTraces.id;
				}
				
				logger.debug("GroupeImport "+groupeIdCour);
				
				// modeImport stays true until the trace's end tag, where the trace is registered.
				importTraceCour = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE);
				importTraceCour.filtre = SettingsRepository.get(BooleanSetting.IMPORT_FILTER);
				
				donneesGuidageCour = new DonneesGuidage();
				etat=Etats.TRK;
				
				importTraceCour.modeImport=true;
				nbseg = 0;
				premierPoint = true;
				Date now = new Date();
					

			    titreCour = DateFormat.getDateInstance(DateFormat.MEDIUM).format(now);
			    sousTitreCour = DateFormat.getTimeInstance().format(now);
				infodetailCour = "comment ...";
			}
			else if (elementName.equals("rte"))
			{
				String nomNouveauGroupe = null;
				if (nomFuturGroupe !=null)
				{
				   int iGrp = nomFuturGroupe.indexOf("grp_trc");
				   if (iGrp>=0)
				    nomNouveauGroupe = nomFuturGroupe.substring(iGrp+8);
				} 
			   if ( (nomNouveauGroupe!=null) && (nomNouveauGroupe.length()>0) && (importGroupTraces==null) )
				{
								
					importGroupTraces = ((Mag_reperes_traces_file)mag).nouveauGroupeTrace(nomNouveauGroupe+"-import", false, 0L);
					importGroupTraces.setColor(Cont_trace.colorLongABGRToIntARGB(gCouleurCour));
					groupeCour = nomNouveauGroupe;
					groupeIdCour = importGroupTraces.id;
					
				}
				// A route uses state TRK too, so its name, cmt, desc and type are read like a
				// track's; without trkseg its points fill the initial segment.
				importTraceCour = new Cont_trace(Cont_trace.TypeTrace.ROUTE);
				importTraceCour.filtre = SettingsRepository.get(BooleanSetting.IMPORT_FILTER);
				
				
				donneesGuidageCour = new DonneesGuidage();
				etat=Etats.TRK;
				importTraceCour.modeImport=true;
				nbseg = 0;
				premierPoint = true;
				Date now = new Date();
				
			    titreCour = DateFormat.getDateInstance(DateFormat.MEDIUM).format(now);
			    sousTitreCour = DateFormat.getTimeInstance().format(now);
				infodetailCour = "comment ...";
			}
			else if (elementName.equals("trkseg"))
			{
				nbseg++;
				if (nbseg > 1)
				{
					importTraceCour.ajouterSegment();
				}
				etat=Etats.TRKSEG;
			}
			else if (elementName.equals("trkpt") || elementName.equals("rtept"))
			{
				// The point starts with zero altitude and time; ele and time children fill them
				// in.
				etat=Etats.TRKPT;
				pt_import_cour = new point_trace(Double.parseDouble(attributeDict.getValue("lat")),
						Double.parseDouble(attributeDict.getValue("lon")),0.0,0);
				
			}
			
			val_cour = new StringBuffer(); //on efface la valeur precedente d'un point
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Thread.interrupted also clears the flag; the SAXException aborts the parse and parse
			// treats it as a failure, deleting the current trace.
			if (Thread.interrupted())
		    {
		        // Si interruption du thread du parser, notifier juste en terminant
				throw new SAXException("from startElement");
		    }
			
			String val =new String(ch,start,length);
			
			val_cour = val_cour.append(ch, start, length);
			
		}
		
		/**
		 * Reads the text after "coul=" up to the next ';' or the end as an unsigned long;
		 * "urn:ipg_trc:dt=0.000000;coul=123;" gives 123, and 0 is returned when nothing parses.
		 */
		private long getTrackColor(String data)
		{
			logger.debug("getTrackColor "+data);
			long c=0;
			int i=0,j=0;
			try {
				i=data.indexOf("coul");
				i=data.indexOf("coul");
				if (i>=0)
				{
					j=data.indexOf(";",i+5);
					if (j>0)								
						c= PaletteCouleur.parseUnsignedLong(data.substring(i+5, j));
					else
						c= PaletteCouleur.parseUnsignedLong(data.substring(i+5));
				}
			}
			catch (Exception e)
			{
				try {
					if (j>0)								
						c= Long.parseLong(data.substring(i+5),j);
					else
						c= Long.parseLong(data.substring(i+5));
					
				}
				catch(Exception e1)
				{
					
				}
			}
							
			logger.debug(String.format("getTrackColor %8x %d %d ", c,i,j));
			return c;
		}
		
		/**
		 * Same "coul=" field parsed as a byte; anything non-numeric or outside -128..127 gives 0.
		 */
		private byte getTypeBalise(String data)
		{
			logger.debug("getTypeBalise "+data);
			int c=0;
			int i=0,j=0;
			try {
				i=data.indexOf("coul");
				i=data.indexOf("coul");
				if (i>=0)
				{
					j=data.indexOf(";",i+5);
					if (j>0)								
						c= Byte.parseByte(data.substring(i+5, j));
					else
						c= Byte.parseByte(data.substring(i+5));
				}
			}
			catch (Exception e)
			{
								
			}
							
			logger.debug(String.format("getTypeBalise %8x %d %d ", (byte)c,i,j));
			return (byte)c;
		}
		
			/**
			 * Reads the value after "dist=" as a float; absent or unparseable gives 0.
			 */
			private float getDistPreBalise(String data)
		{
			logger.debug("getDistPreBalise "+data);
			float c=0;
			int i=0,j=0;
			try {
				
				i=data.indexOf("dist");
				i=data.indexOf("dist");
				if (i>=0)
				{
					j=data.indexOf(";",i+5);
					if (j>0)								
						c= (float)Double.parseDouble(data.substring(i+5, j));
					else
						c= (float)Double.parseDouble(data.substring(i+5));
				}
			}
			catch (Exception e)
			{
								
			}
							
			logger.debug(String.format("getDistPreBalise %f %d %d ", c,i,j));
			return c;
		}
		
		/**
		 * Applies the accumulated text according to etat, then handles structural ends; before any
		 * trace has started, only waypoint and metadata children are handled.
		 */
		@Override
		public void endElement(String namespaceURI, String elementName, String qName) {
			String tmp = val_cour.toString(); 
			logger.debug("endElement : " + elementName + " "+ qName +" "+tmp);
			if ((importTraceCour!=null) || (etat==Etats.WPT) || (etat==Etats.METADATA))
			{
			switch(etat)
			{
				case METADATA :
					logger.debug("METADATA "+elementName);
					// Metadata name becomes the group label and desc is kept in nomFuturGroupe for
					// group creation.
					if ((elementName.equals("name")) && (tmp.length()!=0))
					{
						groupeCour = tmp;
					} 

					else if ((elementName.equals("desc")) && (tmp.length()!=0))
					{
						nomFuturGroupe = new String(tmp);
					}
					break;
					
					
				case TRK :
					if ((elementName.equals("name")) && (tmp.length()!=0))
					{
						titreCour = tmp;
					} 
					else if ((elementName.equals("desc")) && (tmp.length()!=0))
					{
						infodetailCour = tmp;
					} 
					else if ((elementName.equals("cmt")) && (tmp.length()!=0))
					{
						sousTitreCour = tmp;
					}
					else if ((elementName.equals("number")) && (tmp.length()!=0))
					{
						float filtreFigaro = Float.parseFloat(tmp);
						if (titreCour==null)
							titreCour = String.format(Locale.US,"trk_%.0f",filtreFigaro);
						else if (filtreFigaro >0.0)
							k_filtre = filtreFigaro;
					}
					else if (elementName.equals("type")) 
					{
						// "[suivis]" is kept as groupeTraceId; any other type is appended to the
						// details, "comment ..." plus "Vélo" giving "comment ...\nType : Vélo".
						if (tmp.equals("[suivis]"))
							groupeTraceId = tmp;
						else
							infodetailCour = String.format("%s\nType : %s", infodetailCour,tmp);
						// For a route, a type ending in "(TR)" overrides any subtitle already
						// taken from cmt.
						if ((importTraceCour.isRoute()) && (tmp.endsWith("(TR)")))
						{
							//route navigable : on le note dans le sous-titre
							sousTitreCour = "TR";
						}
					}
					
					break;
				case TRKSEG:
					break;
					
				case TRKPT:
					if ((elementName.equals("ele")) && (tmp.length()!=0))
					{
						try {
							// k and m become spaces, which parseDouble trims: "350m" gives 350.0,
							// and "1.2km" gives 1.2 without scaling; anything unparseable gives 0.
							pt_import_cour.alti = Double.parseDouble(tmp.replaceAll("[km]"," "));
						}
						catch(Exception e)
						{
							pt_import_cour.alti = 0.0;
						}
						logger.debug("ele "+pt_import_cour.alti);
						
					} 
					else if ((elementName.equals("time")) && (tmp.length()!=0))
					{
						// Tries the first ISO format, then the second; if both fail the time stays
						// 0 and the point does not become dateDebut.
						try {
							Date d = Licence.FORMAT_DATE_ISO8601.parse(tmp) ;
							logger.debug("---"+d);
							pt_import_cour.temps = d.getTime();
							
							if (premierPoint)
							{
								premierPoint = false;
								dateDebut = d;
								
							}
						} 
						catch (Exception e1)
						{
							logger.debug("1 : "+e1.toString());
							try {
							// on essaie le second format de date
							Date d = Licence.INPUT_FORMAT_DATE_ISO8601.parse(tmp) ;
							pt_import_cour.temps = d.getTime();
							
							if (premierPoint)
							{
								premierPoint = false;
								dateDebut = d;
							}
							}
							catch (Exception e2)
							{
								logger.debug("2 : "+e2.toString());
							}
						}
					} 
					
					else if ((elementName.equals("type")) && (tmp.equals("iPGN_wpt"))) 
					{
						//c'est une balise de guidage
						pt_import_cour.setNavigable(true);
						logger.debug(pt_import_cour.toString()+" "+pt_import_cour.isNavigable());
					}
					
					else if ((elementName.equals("text"))) 
					{
						//message associe a la balise
						messageGuidageBalise = tmp;
					}
					
					break;
					
				case WPT:
					if ((elementName.equals("name")) && (tmp.length()!=0))
					{
						titreRepereCour = tmp;
					} 
					else if ((elementName.equals("cmt")) && (tmp.length()!=0))
					{
						sousTitreRepereCour = tmp;
					}
					else if ((elementName.equals("desc")) && (tmp.length()!=0))
					{
						infosDetailRepereCour = tmp;
					}
					
					else if ((elementName.equals("link")) && (tmp.length()!=0))
					{
						// The photo URI is the href of the latest link, taken only when that link
						// ends with non-empty text.
						photoRepereCour = uriCour;
					}
					
					else if ((elementName.equals("sym")) && (tmp.length()!=0))
					{
						classeRepereCour = tmp;
					}
					
					else if ((elementName.equals("ele")) && (tmp.length()!=0))
					{
						try {
							altiRepereCour = Double.parseDouble(tmp.replaceAll("[km]"," "));
						}
						catch(Exception e)
						{
							altiRepereCour = 0.0;
						}
					
					} 
					
					else if ((elementName.equals("wpt")))
					{
						logger.debug("WPT "+	titreRepereCour+" "+sousTitreRepereCour+" "+latRepereCour+" "+lonRepereCour+" "+classeRepereCour+" "+photoRepereCour);
						// sym selects the kind: Rep_manuel, Rep_rech, Rep_persist, a palette entry
						// for AABBGGRR, else manual. Only Rep_manuel takes couleurCour, only the
						// other two take a positive altitude, and every repere is added hidden.
						if (classeRepereCour!=null)
						{
							if (classeRepereCour.contains("Rep_manuel"))
							{
								
								Rep_manuel r = new Rep_manuel(new Geo_coords(new LocationCoordinate2D(latRepereCour,lonRepereCour)),
										         titreRepereCour,sousTitreRepereCour,groupeRepIdCour);
								if (photoRepereCour!=null)
								{
									logger.debug("Uri : "+photoRepereCour);
									r.setUriPhoto(Uri.parse(photoRepereCour));
								}
								r.setCouleur(Cont_trace.colorLongABGRToIntARGB(couleurCour));
								r.setVisible(false);
								r.setInfosDetail(infosDetailRepereCour);
								mag.ajout_repere(r);
							}
							else if (classeRepereCour.contains("Rep_rech"))
							{
								
								Rep_rech r= new Rep_rech(new Geo_coords(new LocationCoordinate2D(latRepereCour,lonRepereCour)),
							         titreRepereCour,sousTitreRepereCour,groupeRepIdCour,false);
								if (photoRepereCour!=null)
									r.setUriPhoto(Uri.parse(photoRepereCour));
								if (altiRepereCour > 0.0)
									r.setAltitude((float)altiRepereCour);
								r.setVisible(false);
								r.setInfosDetail(infosDetailRepereCour);
								mag.ajout_repere(r);
							}
							else if (classeRepereCour.contains("Rep_persist"))
							{
								Rep_persist r= new Rep_persist(new Geo_coords(new LocationCoordinate2D(latRepereCour,lonRepereCour)),
										titreRepereCour,sousTitreRepereCour,groupeRepIdCour,false);
								if (photoRepereCour!=null)
									r.setUriPhoto(Uri.parse(photoRepereCour));
								if (altiRepereCour > 0.0)
									r.setAltitude((float)altiRepereCour);
								r.setVisible(false);
								r.setInfosDetail(infosDetailRepereCour);
								mag.ajout_repere(r);
							}
							
							else if (classeRepereCour.contains("AABBGGRR"))
							{
								PaletteCouleur palette = PaletteCouleur.getInstance();
								
									// A palette entry needs "slot" in its name and the slot number
									// as cmt; only slot 8 saves the palette to file and notifies
									// the user.
									if (titreRepereCour.contains("slot"))
									{
										int slot = Integer.parseInt(sousTitreRepereCour);
										palette.setColor(slot,Cont_trace.colorLongABGRToIntARGB(couleurCour));
										if (slot==8)
										{
											palette.saveToFile();
											MessageUsagerKt.messageUsager(TelvarelApplication.getInstance().getCurrentActivity(), "Palette couleur chargée");
										}
									}
									
								
							}
							else
							{
								Rep_manuel r = new Rep_manuel(new Geo_coords(new LocationCoordinate2D(latRepereCour,lonRepereCour)),
								         titreRepereCour,sousTitreRepereCour,groupeRepIdCour);
								r.setVisible(false);
								r.setInfosDetail(infosDetailRepereCour);
								mag.ajout_repere(r);

							}
						}
						else
						{
							// Without sym the waypoint becomes a hidden manual repere with no
							// photo or colour.
							Rep_manuel ren = new Rep_manuel(new Geo_coords(new LocationCoordinate2D(latRepereCour,lonRepereCour)),
							         titreRepereCour,sousTitreRepereCour,groupeRepIdCour);
							ren.setVisible(false);
							ren.setInfosDetail(infosDetailRepereCour);
							mag.ajout_repere(ren);
						}
						
					}
					break;
				
			}
			}
			

            if ((elementName.equals("trkpt")) || (elementName.equals("rtept")))
			{
					// Every rtept is forced navigable, so each route point becomes a guidance
					// beacon.
					if ((elementName.equals("rtept")))
					{
						//on force le point en navigable
						pt_import_cour.setNavigable(true);
					}
					Geo_loc p = new Geo_loc(pt_import_cour.loc2d,pt_import_cour.alti,pt_import_cour.temps);
					// cap_calc -1 leaves the heading for the trace to compute; setPosition appends
					// to the current segment.
					p.cap_calc = -1.0f;
					p.navigable = pt_import_cour.isNavigable();
					importTraceCour.setPosition(p);
					etat = Etats.TRKSEG;
					
					// A beacon's guidance data uses the latest message, distance and type; the
					// message is cleared, the other two are not.
					if (pt_import_cour.isNavigable())
					{
						//c'est une balise -> on enregistre les donnees
						donneesGuidageCour.importerGuidageBalise(pt_import_cour, messageGuidageBalise , distancePreBalise, typeBalise);
						messageGuidageBalise = null;
					}
			}
			
			else if ((elementName.equals("trkseg")) || (elementName.equals("rte")))
			{
				etat=Etats.TRK;
			}
            // On trk or rte end the last point is recorded and the trace registered with its
            // group, titles, cloud flag, start date and colour, then added to mag; guidance data
            // is attached after that.
            if ((elementName.equals("trk")) ||(elementName.equals("rte")))
			{
            	logger.debug("XmlTrace - element trk "+groupeIdCour+" "+groupeCour+" "+titreCour);
            	importTraceCour.enregistrerLeDernierPoint();
            	int couleurIntCour = Cont_trace.colorLongABGRToIntARGB(couleurCour);
            	importTraceCour.ajouterALaBaseDesTraces(groupeIdCour, groupeCour, titreCour, sousTitreCour,
            			infodetailCour, inCloudCour, dateDebut, couleurIntCour);
            	mag.ajout_trace(importTraceCour,false);
            	importTraceCour.setDonneesGuidage(donneesGuidageCour);
            	importTraceCour.modeImport=false;
			}
            
            else if (elementName.equals("gpx"))
            {
            	// Records the last imported trace; exceptions are ignored, as when a file holds
            	// only waypoints and importTraceCour is null.
            	try {
            		mag.setDerniereTraceImportee(importTraceCour);
            	} catch (Exception e) {
            	}
            	logger.debug("XmlTrace - element gpx");
            	
            }
		}
		
	}

}
