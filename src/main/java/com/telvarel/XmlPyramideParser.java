/*
 * Reads a property-list style XML configuration of map pyramids into descriptor objects supplied
 * or returned to the caller. parse builds a DOM, selects each top-level /plist/dict and walks its
 * children as key/value pairs: a <key> element sets the current name, and the next element is read
 * according to that name and to its tag, which serves as the value type. The same pattern repeats
 * downward, with parsePyramide handing off to parseCouches and parseTerritoires, which call
 * parseCouche, parseTerritoire, parseZooms and the small numeric array readers. Several levels
 * catch exceptions, print the stack trace and keep whatever was already filled in.
 */
package com.telvarel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XmlPyramideParser {
	private static final Logger logger = Logger.getLogger("XmlPyramideParser");
	/**
	 * Dom parser Pyramide:dict:couche_selected:array
	 * 
	 * @param noeud
	 * @return 
	 */
  ArrayList<Integer> parseCouchesSelecteur(Node noeud) {
	 	logger.debug("MAPS","parse CouchesSelecteur. Node : " + noeud);
		// Collects the integer text of each element child of the array in document order, skipping
		// whitespace text nodes. For example,
		// <array><integer>3</integer><integer>7</integer></array> gives [3, 7]. Non-numeric text
		// throws NumberFormatException, which reaches the catch in parsePyramide.
		ArrayList<Integer> couche;
		couche = new ArrayList<Integer>();
		NodeList listenoeud = noeud.getChildNodes();
		
		Node sel;
		for (int z=0; z<listenoeud.getLength(); z++)
			{
			sel = listenoeud.item(z);
			logger.debug("MAPS","   Each node: "+sel);
			if (sel.getNodeType() == Node.ELEMENT_NODE)
				{
				couche.add(Integer.parseInt(sel.getFirstChild().getNodeValue()));
				}
			}
		
		// This loop only logs and does not change the result.
		for (Integer i : couche)
			logger.debug("sel : " + i);
		
		return couche;
    }

  XY_proj parseOffsetWMTS(NodeList noeudsList)
		throws Exception {
		// Reads the first two element children as doubles into the x and y of an XY_proj. For
		// example, <real>12.5</real><real>-3</real> gives XY_proj(12.5, -3.0). If there are fewer
		// than two elements, the missing coordinate stays 0.0.
		int j = 0;
		double[] coo = new double[2];
		loop : for (int i = 0; i < noeudsList.getLength(); i++) {
			if (j > 2) {
				break loop;
			}
			Node noeud = noeudsList.item(i);
			if (noeud.getNodeType() == Node.ELEMENT_NODE) {
				coo[j] = Double.parseDouble(noeud.getFirstChild().getNodeValue());
				j++;
			}
		}
		
		return new XY_proj(coo[0],coo[1]);
	}
    /**
     * On accepte les descripteurs avec des infos en plus.
     *
     * @param couche
     * @param numerocouche
     * @return
     * @throws Exception
     */
  LayerDescriptor parseCouche(Node couche, int numerocouche)
		throws Exception {
		// Fills a layer descriptor from a dict. Each <key> sets the current key, which persists
		// until the next <key>. The element after it is matched on both key and tag name, all
		// case-insensitively. Any combination not listed is only logged, so extra entries in the
		// layer dict do not stop parsing.
		LayerDescriptor descripteur;
		descripteur = new LayerDescriptor();
		
		NodeList listenoeud = couche.getChildNodes();
		
		// Starts empty, so any value element that appears before the first <key> matches no branch
		// and is only logged.
		String key = "";
		for (int z=0; z<listenoeud.getLength(); z++)
			{
			Node node = listenoeud.item(z);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				{
				if ("key".equalsIgnoreCase(node.getNodeName()))
					key = node.getFirstChild().getNodeValue();
				else
					{
					
					String type = node.getNodeName();
					Node cle = node.getFirstChild(); // null pour les éléments vides comme <true/>
					String value = cle != null ? cle.getNodeValue() : null;
						
					// Each branch needs both the key and the expected tag. For example, a "nom"
					// key followed by <integer> is logged and skipped rather than stored.
					if ("nom".equalsIgnoreCase(key) && "string".equalsIgnoreCase(type)) {
						descripteur.nom = value;
					}
					else if ("indice".equalsIgnoreCase(key) && "integer".equalsIgnoreCase(type)) {
						// Non-numeric text throws here. The exception leaves this method and is
						// caught in parseCouches, which ends the reading of the remaining layers.
						descripteur.indice = Integer.parseInt(value);
					}
					else if ("code".equalsIgnoreCase(key) && "string".equalsIgnoreCase(type)) {
						descripteur.code = value;
					}
					else if ("code_iberpix2".equalsIgnoreCase(key) && "string".equalsIgnoreCase(type)) {
						logger.debug("code_iberpix2 : "+value);
					}
					else if ("copyright".equalsIgnoreCase(key) && "string".equalsIgnoreCase(type)) {
						descripteur.copyright = value;
					}
					else if ("proxy".equalsIgnoreCase(key) && "string".equalsIgnoreCase(type)) {
						descripteur.proxy = value;
					}
					else if ("opaque".equalsIgnoreCase(key) && "true".equalsIgnoreCase(type)) {
						descripteur.opaque = true;
					}
					else if ("opaque".equalsIgnoreCase(key) && "false".equalsIgnoreCase(type)) {
						descripteur.opaque = false;
					}
					else if ("t_img".equalsIgnoreCase(key) && "string".equalsIgnoreCase(type)) {
						descripteur.t_img = value;
					}
					else if ("rowcol".equalsIgnoreCase(key)) {
						// Unlike opaque, any tag other than true, including <false/> or <string>,
						// sets rowcol to false.
						descripteur.rowcol = "true".equalsIgnoreCase(type);
					}
					else if ("cch_z_sup".equalsIgnoreCase(key) && "integer".equalsIgnoreCase(type)) {
						descripteur.cch_z_sup = Integer.parseInt(value);
					}
					else if ("cch_z_inf".equalsIgnoreCase(key) && "integer".equalsIgnoreCase(type)) {
						descripteur.cch_z_inf = Integer.parseInt(value);
					}
					else if ("offset_WMTS".equalsIgnoreCase(key) && "array".equalsIgnoreCase(type)) {
						NodeList noeudsOffset = node.getChildNodes();
						descripteur.offsetWMTS = parseOffsetWMTS(noeudsOffset);
					}
					else
						logger.debug("--------- Couche clé non traitée : "+key+" node :"+type);
				}
				}
		}
		
		return descripteur;
    }
    /**
     * On n'accepte des couches qui ne contiennent rien que le descripteur de
     * couche (et la clé).
     *
     * @param noeud
     * @param idpyra
     * @param listeCouchesPyra
     * @return
     */
	boolean parseCouches(Node noeud,
						 String idpyra, HashMap<Integer, LayerDescriptor> listeCouchesPyra) {
		
		try {
			// Layer numbers come from <key> text. For example, <key>2</key><dict>…</dict> stores
			// the parsed layer under 2.
			NodeList listenoeud = noeud.getChildNodes();
			// Starts at 0, so a dict with no preceding key is stored under 0. A repeated number
			// replaces the earlier layer in the map.
			int num_couche = 0;
			for (int z=0; z<listenoeud.getLength(); z++)
				{
				Node node = listenoeud.item(z);
				if (node.getNodeType() == Node.ELEMENT_NODE)
					{
					if ("key".equalsIgnoreCase(node.getNodeName())) {
						num_couche = Integer.parseInt(node.getFirstChild().getNodeValue());
					}
					else if ("dict".equalsIgnoreCase(node.getNodeName())) {
						LayerDescriptor couche = parseCouche(node, num_couche);
						// Each layer records the id of the pyramid whose dict it was read from.
						couche.idPyramide = idpyra;
						listeCouchesPyra.put(num_couche, couche);
					}
				}
    		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

    /**
     * On attend 2 éléments tableau de réels indexé par typeDouble.
     *
     * @param noeudsList
     * @return les 2 réels
     * @throws Exception
     */
	double[] parseCoeff(NodeList noeudsList)
		throws Exception {
		// Reads the first two element children as doubles, the same way parseGeoCenter does.
		// parseTerritoire discards the result.
		int j = 0;
		double[] coo = new double[2];
		loop : for (int i = 0; i < noeudsList.getLength(); i++) {
			if (j > 2) {
				break loop;
			}
			Node noeud = noeudsList.item(i);
			if (noeud.getNodeType() == Node.ELEMENT_NODE) {
				coo[j] = Double.parseDouble(noeud.getFirstChild().getNodeValue());
				j++;
			}
		}
		return coo;
	}
	
	/**
	 * On attend 2 éléments tableau de réels indexé par typeDouble.
	 *
	 * @param noeudsList
	 * @return les 2 réels
	 * @throws Exception
	 */
	double[] parseGeoCenter(NodeList noeudsList)
		throws Exception {
		// Returns the first two element values in document order. parseTerritoire passes them to
		// LocationCoordinate2D in reverse order, coo[1] then coo[0].
		int j = 0;
		double[] coo = new double[2];
		loop : for (int i = 0; i < noeudsList.getLength(); i++) {
			if (j > 2) {
				break loop;
			}
			Node noeud = noeudsList.item(i);
			if (noeud.getNodeType() == Node.ELEMENT_NODE) {
				coo[j] = Double.parseDouble(noeud.getFirstChild().getNodeValue());
				j++;
			}
		}
		
		return coo;
	}

    /**
     * On attend 4 éléments tableau de réels indexé par typeDouble.
     *
     * @param noeudsList
     * @return les 4 réels
     * @throws Exception
     */
	
 double[] parseGeoBbox(NodeList noeudsList)
		throws Exception {
		// Reads four doubles. parseTerritoire builds the lower-left corner from [1],[0] and the
		// upper-right corner from [3],[2], so
		// <real>a</real><real>b</real><real>c</real><real>d</real> becomes corners (b, a) and (d,
		// c).
		int j = 0;
		double[] coo = new double[4];
		loop : for (int i = 0; i < noeudsList.getLength(); i++) {
			if (j > 4) {
				break loop;
			}
			Node noeud = noeudsList.item(i);
			if (noeud.getNodeType() == Node.ELEMENT_NODE) {
				coo[j] = Double.parseDouble(noeud.getFirstChild().getNodeValue());
				j++;
			}
		}
		
		return coo;
	}

    /**
     *
     * @param noeudsList contient tous les DescripteurZoom de la pyramide
     * @param z niveau de zoom
     * @return descripteur
     * @throws Exception
     */
	Zoom parseZoom(NodeList noeudsList, int z)
		throws Exception {
		// Any mini or maxi value missing from the dict keeps the value given by Zoom(0, 0).
		Zoom descripteur = new Zoom(0, 0);
		
		String key = "";
		// Does not filter on node type. Text nodes are named #text, so they match neither the key
		// branch nor the integer branches.
		for (int i = 0; i < noeudsList.getLength(); i++) {
			Node noeud = noeudsList.item(i);
			if ("key".equalsIgnoreCase(noeud.getNodeName())) {
				key = noeud.getFirstChild().getNodeValue();
			}
			else if ("mini".equalsIgnoreCase(key) && "integer".equalsIgnoreCase(noeud.getNodeName())) {
				descripteur.mini = Integer.parseInt(noeud.getFirstChild().getNodeValue());
			}
			else if ("maxi".equalsIgnoreCase(key) && "integer".equalsIgnoreCase(noeud.getNodeName())) {
				descripteur.maxi = Integer.parseInt(noeud.getFirstChild().getNodeValue());
			}
		}
		
		return descripteur;
	}
    /**
     *
     * @param noeud
     * @param listeZooms
     * @return
     * @throws Exception
     */
	boolean parseZooms(Node noeud, LinkedHashMap<Integer, Zoom> listeZooms)
		throws Exception {
		
		// Level numbers come from <key> text and each following dict becomes a Zoom. The
		// LinkedHashMap keeps document order, and a repeated level replaces its value while
		// keeping its first position. Exceptions propagate to parseTerritoire.
		NodeList listenoeud = noeud.getChildNodes();
		
		// Starts at 0, so a dict with no preceding key is stored as level 0.
		int niveauZoom = 0;
		for (int z=0; z<listenoeud.getLength(); z++)
			{
			Node node = listenoeud.item(z);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				{
				if ("key".equalsIgnoreCase(node.getNodeName()))
					niveauZoom = Integer.parseInt(node.getFirstChild().getNodeValue());
				else if ("dict".equalsIgnoreCase(node.getNodeName())) {
					Zoom zoom = parseZoom(node.getChildNodes(),niveauZoom);
					listeZooms.put(niveauZoom, zoom);
					}
				}
			}
		
		return true;
	}
    /**
     * On attend seulement un descripteur de territoire.
     *
     * @param noeudsList
     * @return territoire
     */
	DescripteurTerritoire parseTerritoire(NodeList noeudsList) {
		DescripteurTerritoire territoire;
		// The try covers the whole loop. A failure on one entry stops reading the rest, but the
		// territory is still returned with the fields set so far.
		territoire = new DescripteurTerritoire();
		
		try
			{
			String key = "";
			for (int z=0; z<noeudsList.getLength(); z++)
				{
				Node node = noeudsList.item(z);
				if (node.getNodeType() == Node.ELEMENT_NODE)
					{
					if ("key".equalsIgnoreCase(node.getNodeName()))
						key = node.getFirstChild().getNodeValue();
					else if ("code".equalsIgnoreCase(key) && "string".equalsIgnoreCase(node.getNodeName())) {
						territoire.code = node.getFirstChild().getNodeValue();
						}
					else if ("description.fr".equalsIgnoreCase(key) && "string".equalsIgnoreCase(node.getNodeName())) {
						territoire.description = node.getFirstChild().getNodeValue();
						}
					else if ("zooms".equalsIgnoreCase(key) && "dict".equalsIgnoreCase(node.getNodeName())) {
						// Fills territoire.listeZooms in place. parseTerritoires later checks that
						// this map is not empty.
						parseZooms(node, territoire.listeZooms);
						}
					else if ("geobbox".equalsIgnoreCase(key) && "array".equalsIgnoreCase(node.getNodeName())) {
						NodeList noeudsBBox = node.getChildNodes();
						double[] bbox = parseGeoBbox(noeudsBBox);
						territoire.coin_inf_gauche = new LocationCoordinate2D(bbox[1], bbox[0]);
						territoire.coin_sup_droit = new LocationCoordinate2D(bbox[3], bbox[2]);
						}
					else if ("geocenter".equalsIgnoreCase(key) && "array".equalsIgnoreCase(node.getNodeName())) {
						NodeList noeudsGeocenter = node.getChildNodes();
						double[] coo = parseGeoCenter(noeudsGeocenter);
						territoire.centre = new LocationCoordinate2D(coo[1], coo[0]);
						}
					else if ("coeff".equalsIgnoreCase(key) && "array".equalsIgnoreCase(node.getNodeName())) {
						NodeList noeudsCoeff = node.getChildNodes();
						// lu mais non utilisé
						parseCoeff(noeudsCoeff);
						}
					else
						logger.debug("--------- Territoire non traite : key : "+key+" node :"+node.getNodeName());
					}
				}
			}
		
		catch (Exception e) {
			e.printStackTrace();
			}
		return territoire;
    }
    /**
     *
     * @param noeud contient les territoires de la pyramide
     * @param idpyra
     * @param listeTerritoires
     * @return
     */
	boolean parseTerritoires(Node noeud, String idpyra, LinkedHashMap<String, DescripteurTerritoire> listeTerritoires) {
		
		try {
			NodeList listenoeud = noeud.getChildNodes();
			// Starts empty, so a territory dict with no preceding key would be stored under "".
			String code_territoire = "";
			for (int z=0; z<listenoeud.getLength(); z++)
				{
				Node node = listenoeud.item(z);
				if (node.getNodeType() == Node.ELEMENT_NODE)
					{
					if ("key".equalsIgnoreCase(node.getNodeName()))
						code_territoire = node.getFirstChild().getNodeValue();
					else if ("dict".equalsIgnoreCase(node.getNodeName())) {
						
						// parseTerritoire catches its own exceptions. A bad territory therefore
						// does not stop this loop, though it may be dropped by the zoom check if
						// its zooms were not read.
						DescripteurTerritoire territoire = parseTerritoire(node.getChildNodes());
						territoire.idPyramide = idpyra;
						if (!territoire.listeZooms.isEmpty()) { // les territoires sans zooms sont ignorés
							listeTerritoires.put(code_territoire, territoire);
							}
						}
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
    /**
     * Construit un descripteur de pyramide à partir de son noeud dict.
     *
     * @param noeud
     * @param idpyra clé de la pyramide
     * @return descripteur de pyramide
     */
	PyramidDescriptor parsePyramide(Node noeud, String idpyra) {
		logger.debug("################################ parse Pyramide |" + idpyra+"|");
		
		PyramidDescriptor descripteurPyramide = new PyramidDescriptor();
		try {
			NodeList listenoeud = noeud.getChildNodes();
			String key = "";
			for (int z=0; z<listenoeud.getLength(); z++)
				{
				Node node = listenoeud.item(z);
				if (node.getNodeType() == Node.ELEMENT_NODE)
					{
					if ("key".equalsIgnoreCase(node.getNodeName()))
						key = node.getFirstChild().getNodeValue();
					else if ("titre".equalsIgnoreCase(key) && "string".equalsIgnoreCase(node.getNodeName())) {
						descripteurPyramide.titre = node.getFirstChild().getNodeValue();
					}
					else if ("version".equalsIgnoreCase(key) && ("integer").equalsIgnoreCase(node.getNodeName())) {
						descripteurPyramide.version = Integer.parseInt(node.getFirstChild().getNodeValue());
					}
					else if ("classe".equalsIgnoreCase(key) && "string".equalsIgnoreCase(node.getNodeName())) {
						descripteurPyramide.classe = node.getFirstChild().getNodeValue();
					}
					else if ("copyright".equalsIgnoreCase(key) && "string".equalsIgnoreCase(node.getNodeName())) {
						
						descripteurPyramide.setCopyright( node.getFirstChild().getNodeValue());
					}
					else if ("zoom_maxi".equalsIgnoreCase(key) && "integer".equalsIgnoreCase(node.getNodeName())) {
						descripteurPyramide.zoom_maxi = Integer.parseInt(node.getFirstChild().getNodeValue());
					}
					else if ("zoom_mini".equalsIgnoreCase(key) && "integer".equalsIgnoreCase(node.getNodeName())) {
						descripteurPyramide.zoom_mini = Integer.parseInt(node.getFirstChild().getNodeValue());
					}
					else if ("couches_selecteur".equalsIgnoreCase(key) && "array".equalsIgnoreCase(node.getNodeName())) {
						descripteurPyramide.couchesSelecteur = parseCouchesSelecteur(node);
						logger.debug("MAPS","Couches selecteurs: " + descripteurPyramide.couchesSelecteur.toString());
					}
					else if ("couches".equalsIgnoreCase(key) && "dict".equalsIgnoreCase(node.getNodeName())) {
						// The return value of parseCouches is always true and is ignored here.
						parseCouches(node, idpyra, descripteurPyramide.listeCouches);
					}
					else if ("territoires".equalsIgnoreCase(key) && "dict".equalsIgnoreCase(node.getNodeName())) {
						parseTerritoires(node, idpyra, descripteurPyramide.listeTerritoires);
					}
					else
					{
						logger.debug("--------- Pyramide non traite : key : "+key+" node :"+node.getNodeName());	
					}
				}
    		
			}
		}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		
		return descripteurPyramide;
	}

	
	/**
	 * Lit la configuration des pyramides (plist) et remplit la liste des pyramides.
	 *
	 * @param in
	 * @param listePyramides
	 * @param descrConf
	 * @return
	 */
	public boolean parse(InputStream in, LinkedHashMap<String, PyramidDescriptor> listePyramides, DescripteurIgnTelvarel descrConf )

	{
		
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			// entités externes désactivées quand l'analyseur le permet
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// fonctionnalités non supportées par cet analyseur
			}
			DocumentBuilder builder=factory.newDocumentBuilder();
			
			Document document=builder.parse(in);
			// Normalizing merges adjacent text nodes, so getFirstChild on a value element holds
			// its whole text.
			document.normalizeDocument();
			
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			// Selects each dict directly under the root plist element. Each of its key/dict pairs
			// describes one pyramid.
			XPathExpression expr = xpath.compile("/plist/dict");
			NodeList leDictionnaireMapConfig = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
			
			
				for (int s=0; s<leDictionnaireMapConfig.getLength(); s++)
					{
					Node premierNoeud = leDictionnaireMapConfig.item(s);
					NodeList listenoeud = premierNoeud.getChildNodes();
					// A dict must follow a key. With pyramKey still null, the name lookup and the
					// equals calls below depend on a null key, and a resulting exception is caught
					// by the outer handler, ending the whole parse.
					String pyramKey = null;
					for (int z=0; z<listenoeud.getLength(); z++)
						{
						Node node = listenoeud.item(z);
						if (node.getNodeType() == Node.ELEMENT_NODE)
							{
							if ("key".equalsIgnoreCase(node.getNodeName())) {
								pyramKey = node.getFirstChild().getNodeValue();
							} else if ("dict".equalsIgnoreCase(node.getNodeName()))
								{
								PyramidDescriptor pyramide = parsePyramide(node, pyramKey);
								pyramide.nom = PyramidConfig.getNomPyramide(pyramKey);
								if (pyramide.nom.equals("GPP3") && !pyramKey.equals("00_iGN_iPG"))
									pyramide.setCopyright("IGN © 2024");
								// A repeated pyramid key replaces the earlier descriptor but keeps
								// its first position in the LinkedHashMap.
								listePyramides.put(pyramKey, pyramide);
								
								logger.debug("cle Pyramide |" + pyramKey+"|");
								
								// Keys containing "iGN_iPG" also pass the same dict node to
								// descrConf.parse, so that node is read both as a pyramid and as
								// the application configuration.
								if( pyramKey.contains("iGN_iPG") )
									{
									descrConf.parse(node);
									}
								
								}
							}
						
						}
					
					}

			
		} catch(Exception e){e.printStackTrace();}
		
		// Always returns true, even after a caught exception. listePyramides then holds only the
		// pyramids stored before the failure.
		return true;
	}

	
	}
