/*
 * Writes GPX 1.1 text for single waypoints or for a waypoint group to an OutputStreamWriter, and
 * keeps a copy of every fragment written in a StringBuilder that get() returns. Calls must follow
 * a fixed order: an opening method sets the writer, clears the copy and writes the header, then
 * export_gpx writes one wpt element per point, then a closing method writes the end tag. Each
 * write catches and drops its IOException; since the append comes after the write, a failed
 * fragment is also missing from the copy. The nested SAX handler parses a whole stream inside its
 * constructor and only logs what it reads.
 */
package com.telvarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.FieldPosition;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlRepere {
	private static final Logger logger = Logger.getLogger(XmlRepere.class);
	/**
	 * Set by ouvrir_export_gpx or ouvrir_sauvegarde_groupe_gpx; every write method uses it, so one
	 * of these must run first.
	 */
	private OutputStreamWriter flux;
	/**
	 * Mirror of everything written since the last opening method, which empties it with
	 * setLength(0).
	 */
	private final StringBuilder texte = new StringBuilder();
	/**
	 * Point being written; export_gpx sets it just before ouvrir_export_repere_gpx reads it.
	 */
	private Repere_pos repere;
	Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

	String get() {
		return texte.toString();
	}

	/**
	 * Formats one wpt element for repere with Locale.US, so numbers use a dot as the decimal
	 * separator whatever the device locale. Optional parts become empty strings: ele only when
	 * isAltitudeValide, desc only when infos_detail is not null, and the photo link only when
	 * photo is not null. The second %s always gets "". The urn link carries the date divided by
	 * 1000.0 with six decimals (1500 gives 1.500000) and the colour as an unsigned string. sym
	 * gets the runtime class name of repere, and type repeats the title.
	 */
	void ouvrir_export_repere_gpx() {
		String waypoint = String
				.format(Locale.US,
						"  <wpt lat=\"%f\" lon=\"%f\">\n"
								+ "%s"
								+ "%s"
								+ "    <name><![CDATA[%s]]></name>\n"
								+ "    <cmt><![CDATA[%s]]></cmt>\n"
								+ "%s"
								+ "    <src>iPhiG\u00e9Nie, cartes IGN sur smartphone</src>\n"
								+ "%s"
								+ "    <link href=\"urn:ipg_rep:dt=%f;coul=%s\"></link>\n"
								+ "    <sym>%s</sym>\n"
								+ "    <type><![CDATA[%s]]></type>\n"
								+ "  </wpt>\n",
						repere.position.getLatitude(), repere.position.getLongitude(),
						repere.isAltitudeValide() ? String.format("      <ele> %s </ele>", repere.getAltitudeForExport()) : "", 
						"",
						repere.titre, repere.sous_titre,
						repere.infos_detail != null ? String.format(
								"    <desc><![CDATA[%s]]></desc>\n",
								repere.infos_detail) : "",
						repere.photo != null ? String.format("    <link href=\"%s\"><text>URI</text></link>\n",
								repere.photo) : "",
						repere.poiData.date / 1000.0, PaletteCouleur.longToUnsignedString(repere.getColorAsLong()),
						repere.getClass().getName(), repere.titre);
		// The copy is appended only after the write succeeds, so texte matches what reached the
		// writer.
		try {
			flux.write(waypoint, 0, waypoint.length());
			texte.append(waypoint);
		} catch (IOException e) {
		}
	}

	/**
	 * Stores the point first because ouvrir_export_repere_gpx reads it from the field, not from a
	 * parameter.
	 */
	void export_gpx(Repere_pos repere) {
		this.repere = repere;
		ouvrir_export_repere_gpx();
		cloture_export_repere_gpx();
	}

	/**
	 * Starts a plain export by resetting the copy so get() holds only this document, then writes
	 * the header. The creator version, name and author are fixed, and time is the current date in
	 * Licence.FORMAT_DATE_ISO8601. The gpx and metadata elements stay open until
	 * cloture_export_gpx.
	 */
	void ouvrir_export_gpx(OutputStreamWriter oos) {
		flux = oos;
		texte.setLength(0);

		String fichier = String
				.format(Locale.US,
						"<?xml version=\"1.0\"?>\n"
								+ "<gpx\n"
								+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
								+ "xmlns=\"http://www.topografix.com/GPX/1/1\"\n"
								+ "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n"
								+ "version=\"1.1\"\n"
								+ "creator=\"iPhiG\u00e9Nie-%s http://carto-mobile.example/\">\n"
								+ "<metadata>\n"
								+ "    <name><![CDATA[%s]]></name>\n"
								+ "    <author><name><![CDATA[%s]]></name></author>\n"
								+ "    <time>%s</time>\n" + "</metadata>\n",
						"Android 11.0.5-A - 319",
						"exprepere.gpx",
						"export",
						Licence.FORMAT_DATE_ISO8601.format(new Date(), new StringBuffer(), new FieldPosition(0))
								.toString()
				);
		try {
			flux.write(fichier, 0, fichier.length());
			texte.append(fichier);
		} catch (IOException e) {
		}
	}

	void cloture_export_gpx() {
		try {
			// 7 is the length of "</gpx>\n": six characters plus the newline.
			flux.write("</gpx>\n", 0, 7);
			texte.append("</gpx>\n");
		} catch (IOException e) {
		}
	}

	/**
	 * Group variant of the header. nom goes into the metadata name and again into desc with the
	 * prefix grp_rep:, author into the author name, and gcolor into a urn link. nom and author sit
	 * inside CDATA sections, while gcolor is inserted into the attribute as given.
	 */
	void ouvrir_sauvegarde_groupe_gpx(String nom, OutputStreamWriter oos, String author, String gcolor) {
		flux = oos;
		texte.setLength(0);

		String fichier = String
				.format(Locale.US,
						"<?xml version=\"1.0\"?>\n"
								+ "<gpx\n"
								+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
								+ "xmlns=\"http://www.topografix.com/GPX/1/1\"\n"
								+ "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n"
								+ "version=\"1.1\"\n"
								+ "creator=\"iPhiG\u00e9Nie-%s http://carto-mobile.example/\" >\n" + "<metadata>\n"
								+ "    <name><![CDATA[%s]]></name>\n"
								+ "%s\n"
								+ "    <author><name><![CDATA[%s]]></name></author>\n"
								+ "    <link href=\"urn:ipg_grep:coul=%s\"></link>" 
								+ "    <time>%s</time>\n" + "</metadata>\n",
						"Android 11.0.5-A - 319",
						nom, 
						String.format("<desc><![CDATA[grp_rep:%s]]></desc>\n",nom), 
						author,
						gcolor, 
						Licence.FORMAT_DATE_ISO8601.format(new Date(), new StringBuffer(), new FieldPosition(0))
								.toString()
				);

		try {
			flux.write(fichier, 0, fichier.length());
			texte.append(fichier);
		} catch (IOException e) {
		}
	}

	/**
	 * Writes the same closing tag as cloture_export_gpx, with 7 again the length of "</gpx>\n".
	 */
	void cloture_sauvegarde_groupe_gpx() {
		try {
			flux.write("</gpx>\n", 0, 7);
			texte.append("</gpx>\n");
		} catch (IOException e) {
		}
	}

	void cloture_export_repere_gpx() {

	}

	/* gestion de l'arbre xml */
	static class XmlRepereParser extends DefaultHandler {
		Repere_pos importRepereCour;
		/**
		 * Receives every text chunk passed to characters.
		 */
		StringBuffer val_cour = new StringBuffer();
		Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		String groupeRepereId = null;

		

		/**
		 * Parsing runs to the end of the stream inside the constructor, on the calling thread, and
		 * reports this handler's callbacks as it goes.
		 */
		public XmlRepereParser(InputStream in) {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// pas de résolution des entités externes
			try {
				// Turns off external general and parameter entities. If the factory rejects a
				// feature, the failure is only logged and parsing goes ahead with its defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				logger.debug("Entites externes " + e);
			}
			SAXParser sp = null;
			boolean ok = false;
			try {
				sp = spf.newSAXParser();
				sp.parse(in, this);
				// Reached only when parse returns normally; every caught exception leaves ok
				// false.
				ok = true;
			} catch (ParserConfigurationException e) {
				logger.debug("ParserConfigurationException " + e);
			} catch (SAXException e) {
				logger.debug("SaxException " + e);
			} catch (IOException e) {
				logger.debug(e.toString());
			} finally {
				logger.debug("fin de xmlRepereParse");
				// A failure to post the Runnable is only logged, so the constructor itself never
				// throws from here.
				try {
					TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
						public void run() {
							logger.debug("Run fin de xmltraceParse");
							TelvarelActivity.telvarelActivity.showDock();
						}
					});
				} catch (Exception e) {
					logger.debug("Erreur de run " + e);
				}
			}
			if (ok)
				logger.debug("Import repere ok ");
			else
				logger.debug("erreur de reperes parse");
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			logger.debug("startDocument");
		}

		@Override
		public void startElement(String namespaceURI, String elementName,
				String qName, Attributes attributeDict) {
			// Only logs; no element or attribute is turned into data.
			logger.debug("startElement : " + elementName + " " + qName + " " + attributeDict);
		}

		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException {
			String characterValue = new String(ch, start, length);
			logger.debug("characters " + characterValue);
			// SAX may split one text node across several calls, so chunks are appended rather than
			// replaced.
			val_cour.append(ch, start, length);
		}

		@Override
		public void endElement(String namespaceURI, String elementName,
				String qName) {

			logger.debug("endElement : " + elementName + " " + qName);
			val_cour.toString();
			
		}

	}
}
