/*
 * Turns a plist-style XML reply from the licence server into a key/value map, then chooses which
 * message subclass to build from the keys present. The SAX callbacks share instance state:
 * startDocument creates a fresh map, startElement opens a new text buffer, characters appends to
 * it, and endElement stores key text as the current key and the text of the next string, date or
 * integer element under that key. parse reads the whole stream into a string and logs it, runs the
 * parser with this handler as its callback, then inspects the filled map. Since the map and
 * current key are fields, one handler must not parse two streams at once.
 */
package com.telvarel;

import com.telvarel.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MessageServeurLicenceHandler extends DefaultHandler {

	private final static Logger logger = Logger.getLogger(MessageServeurLicenceHandler.class);

	SAXParser parseur = null;
	private StringBuffer buffer;
	private boolean inKey = false;
	private boolean inString = false;

	/**
	 * Replaced at each startDocument, so parse only sees the entries of the document it has just
	 * read.
	 */
	private HashMap<String, String> leDict;
	/**
	 * Set by each key element; a value element that comes before any key is stored under a null
	 * key.
	 */
	private String keyCour;

	public MessageServeurLicenceHandler(){
			
	}
	
	/**
	 * Parses two built-in sample replies and logs the result of each: the first holds "produits"
	 * and yields a product list, the second holds "cle" and yields a key message.
	 */
	public void test() {
		String xmlProduits = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<plist version=\"1.0\">\n" + "  <dict>\n"
				+ "    <key>produits</key>\n" + "    <string>lambda</string>\n"
				+ "    <key>com.telvarel.vmax.module</key>\n" + "    <string>1</string>\n"
				+ "    <key>com.telvarel.abo_r.licence.tz.an</key>\n" + "    <string>1</string>\n"
				+ "    <key>com.telvarel.abo_r.licence.tz.mois</key>\n" + "    <string>1</string>\n"
				+ "    <key>com.telvarel.stock.40_123456789</key>\n" + "    <string>1</string>\n"
				+ "    <key>message</key>\n"
				+ "    <string>Si l'un de vos achat (Vmax ou abonnement) n'appara\u00c3\u00aet pas sur cette page, utilisez le bouton vert de restauration. Quelque soit l'appareil de l'achat initial, il sera valid\u00c3\u00a9 sur celui-ci.</string>\n"
				+ "  </dict>\n" + "</plist>";

		ByteArrayInputStream input = new ByteArrayInputStream(xmlProduits.getBytes());
		String xmlCle = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<plist version=\"1.0\">\n"
				+ "  <dict>\n" + "    <key>cle</key>\n" + "    <string>6686283066916581896</string>\n"
				+ "    <key>date</key>\n" + "    <date>2013-09-08T09:22:48Z</date>\n"
				+ "    <key>md_k</key>\n" + "    <integer>2</integer>\n" + "    <key>message</key>\n"
				+ "    <string>Licence G\u00e9oportail gratuite limit\u00c3\u00a9e en service. Les cartes non topographiques restent accessibles. Pour restaurer vos droits, acheter ou renouveller des licences, voir l'\u00c3\u00a9cran des achats int\u00c3\u00a9gr\u00c3\u00a9s.0x1.ec970023a847bp-880chats</string>\n"
				+ "  </dict>\n" + "</plist>";

		InputStream inputCle = new ByteArrayInputStream(xmlCle.getBytes());
		// resultats de l'analyser le flux
		MessageServeurLicence resultatProduits = this.parse(input);
		logger.debug(resultatProduits.toString());
		MessageServeurLicence resultatCle = this.parse(inputCle);
		logger.debug(resultatCle.toString());
	}

	/**
	 * Returns null when parser setup, reading or parsing fails; otherwise returns the subclass
	 * matched by the first key found in the chain below.
	 */
	public MessageServeurLicence parse(InputStream retour) {

		// effectuer l'analyser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {

			// The body is read fully into a string so it can be logged, and a new stream is then
			// built from that string for the parser.
			String body = StringUtil.from(retour);

			logger.info("HTTP", "Response body =====> " + body);
			InputStream toto = StringUtil.from(body);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(toto, this);
		} catch (ParserConfigurationException e) {
			logger.warn("HTTP", "ParserConfigurationException =====> " + e.getMessage());
			return null;
		} catch (SAXException e) {
			logger.warn("HTTP", "SAXException =====> " + e.getMessage());
			return null;
		} catch (IOException e) {
			logger.warn("HTTP", "IOException =====> " + e.getMessage());
			return null;
		}

		// à chaque réponse, on récupère l'iGN
		String ign = leDict.get("ID_IGN");
		// Checked on every reply; spaces are stripped before storing, so "12 34" is stored as
		// "1234".
		if(ign!=null){
			logger.debug("recu du SL : ID_IGN "+ign);
			Identifiant.setIdIGN(ign.replace(" ", ""));
		}

		// Order matters: a reply with both "produits" and "cle" becomes a product list, and a
		// reply matching no key becomes a licence message with the flag set to true, as with
		// LICENCE_EXPIRED.
		MessageServeurLicence retourner;
		// liste produit ou pas liste
		if (leDict.get("produits") != null) {
			logger.debug("reçu du SL : message produits");
			retourner = new MessageListeProduits(leDict);
		} else if ((leDict.get("jeton") != null)) {
			logger.debug("reçu du jeton");
			retourner = new MessageJeton(leDict);
		} else if ((leDict.get("RESTORE_TRANSACTIONS") != null)) {
			logger.debug("reçu du SL :   message restauration");
			retourner = new MessageAvecTransaction(leDict, false);
		} else if ((leDict.get("RESTORE_TRANSACTIONS_AUTO") != null)) {
			logger.debug("reçu du SL :   message restauration auto");
			retourner = new MessageAvecTransaction(leDict, false);
		} else if ((leDict.get("GET_PURCHASE_INFORMATION") != null)) {
			logger.debug("reçu du SL :  message achat normal reussi");
			// The purchase and transaction_id keys pass true where both restore keys pass false.
			retourner = new MessageAvecTransaction(leDict, true);
		} else if ((leDict.get("transaction_id") != null)) {
			logger.debug("reçu du SL :  message transaction_id");
			retourner = new MessageAvecTransaction(leDict, true);
		} else if ((leDict.get("LICENCE_EXPIRED") != null)) {
			logger.debug("reçu du SL :  LICENCE_EXPIRED");
			retourner = new MessageLicence(leDict, true);
		} else if ((leDict.get("cle") != null)) {
			logger.debug("reçu du SL :  message cle");
			retourner = new MessageCleSansTransaction(leDict);
		} else {
			retourner = new MessageLicence(leDict, true);
			logger.debug("" + leDict);
		}
		return retourner;
	}

	/** les entités et DTD externes ne sont jamais chargées */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity or DTD resolves to empty input, so nothing outside the given
		// stream is read.
		return new InputSource(new StringReader(""));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		leDict = new HashMap<String, String>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// interprétation de l'entrant
		buffer = new StringBuffer();
		// Every start tag, dict and plist included, gets a new buffer, so only the text of the
		// element just opened is kept.
		if (name.equalsIgnoreCase("key")) {
			inKey = true;
		} else if (name.equalsIgnoreCase("string")) {
			inString = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (name.equalsIgnoreCase("key")){
			// The buffer is set to null so whitespace between elements is dropped until the next
			// start tag.
			keyCour = buffer.toString();
			buffer = null;
			inKey = false;
		}
		if (name.equalsIgnoreCase("string")) {
			// Values are kept as raw text: <key>md_k</key><integer>2</integer> stores "md_k" as
			// "2". A repeated key overwrites the earlier value, and other element names store
			// nothing.
			leDict.put(keyCour, buffer.toString());
			buffer = null;
		}
		if (name.equalsIgnoreCase("date")) {
			leDict.put(keyCour, buffer.toString());
			buffer = null;
		}
		if (name.equalsIgnoreCase("integer")) {
			leDict.put(keyCour, buffer.toString());
			buffer = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String texte = new String(ch, start, length);
		// The parser may split one element's text across several calls, so the pieces are
		// appended; text that arrives while no buffer is open is dropped.
		if (buffer != null) {
			buffer.append(texte);
		}
	}

}
