/*
 * Reads a property-list XML reply from the beacon-tracking service into plain fields, with one
 * PositionBalise per beacon UDID. parse drives an XmlPullParser over the whole document and
 * remembers the last <key> text, so the next value element goes to the matching field. On the
 * positions key it hands the same parser to parsePositions, which calls parsePosition for each
 * nested dict. All three share the parser cursor: each sub-parser returns with the cursor on the
 * dict end tag it stopped at, and the caller resumes with parser.next(). Every parse starts with
 * init, so one instance can be reused but holds only the latest reply.
 */
package com.telvarel;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * classe parseur du 'plist'
 */
class ContBalisesParseur
{
    private static final Logger logger = Logger.getLogger(ContBalisesParseur.class);

    String message;

	/**
	 * Top-level reply values; each stays null (0 for top) when its key is absent, which is how
	 * callers tell a missing entry from a real value.
	 */
	String ident;
	Integer etat;
	String date;
	String udid;
	long top;
	boolean hs;
	String urlGpx;
	/**
	 * Beacon UDID to decoded position, filled by parsePositions; a repeated UDID keeps only its
	 * last entry.
	 */
	HashMap<String, PositionBalise> positions;

	/**
	 * A fresh positions map is created rather than the old one cleared, so a map taken from an
	 * earlier parse keeps its entries after the instance is reused.
	 */
	void init()
	{
		message = null;
		etat = null;
		ident = null;
		udid = null;
		date = null;
		top = 0;
		urlGpx = null;
		positions = new HashMap<String, PositionBalise>();
	}

	public String toString()
	{
		return "m= " + this.message + " ident= " + ident + " et= " + etat + " date= " + date + " pos = " + positions;
	}

	ContBalisesParseur()
	{
		init();
	}

	/**
	 * Feeds two fixed sample replies through parse: one has positions groups, the other has
	 * message, etat, id_rep, udid and a false top_t. Failures only reach the debug log, and
	 * because parse calls init, the fields afterwards reflect the second sample only.
	 */
	public void test()
	{
		InputStream in = new ByteArrayInputStream(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n<key>etat</key>\n<integer>300</integer>\n<key>positions</key>\n<dict><key>8395FBF3-A7DB-49CA-960F-54237A7B6F7C</key><dict><key>top</key><date>2013-03-12T12:24:27Z</date><key>lati</key><real>44.75</real><key>long</key><real>5.45</real><key>alti</key><real>0</real><key>batterie</key><real>-1</real><key>HS</key><integer>1</integer></dict></dict><dict><key>0395FBF3-A7DB-49CA-960F-54237A7B6F7C</key><dict><key>top</key><date>2013-03-12T12:24:27Z</date><key>lati</key><real>44.75</real><key>long</key><real>5.45</real><key>alti</key><real>0</real><key>batterie</key><real>-1</real><key>HS</key><integer>0</integer></dict></dict></dict>\n</plist>\n"
						.getBytes());
		InputStream in1 = new ByteArrayInputStream(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n<key>message</key><string>max_simu est hors-jeu: balise coup\u00e9e le %date</string><key>etat</key><integer>3</integer><key>id_rep</key><string>bWF4X3NpbXU=</string><key>udid</key><string>8395FBF3-A7DB-49CA-960F-54237A7B6F7C</string><key>top_t</key><false /></dict>\n</plist>\n"
						.getBytes());
		try
		{
			parse(in);
		}
		catch (Exception e)
		{
			logger.debug("pb parse");
		}

		try
		{
			parse(in1);
		}
		catch (Exception e)
		{
			logger.debug("pb parse");
		}
	}

    /**
     * Accepts only year-month-day, a T, hours:minutes:seconds and a literal Z, read as UTC.
     * Fractional seconds or a numeric offset fail, are logged at debug level and give null.
     */
    private static Date parseISO8601NoMilliseconds(String date)
    {
        Date res;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            res = df.parse(date);
        } catch (ParseException e)
        {
            res = null;
            logger.debug("pb parse date");
        }
        return res;
    }

	 /**
	  * Entered with the cursor on a position's opening dict. The key remembered from each <key>
	  * element picks the field that the following typed element fills; a value of the wrong
	  * element type, such as an integer under lati, is skipped. nextText leaves the cursor on that
	  * element's end tag and parser.next() steps past it, so the only END_TAG this loop sees is
	  * the dict's own closing tag. Whitespace text falls through the switch, and absent fields
	  * keep the PositionBalise defaults.
	  */
	 PositionBalise parsePosition(XmlPullParser parser) throws XmlPullParserException, IOException
	 {
	        PositionBalise res = new PositionBalise();
	        logger.debug("parseUnePosition");
	        String key = "";
	        String name = "";

	        int eventType = parser.next();

	        // name holds the last start tag read, so this test also stops the loop on a nested
	        // dict start tag.
	        while ((eventType != XmlPullParser.END_TAG) && (!name.equalsIgnoreCase(TAG_DICT)) && (eventType != XmlPullParser.END_DOCUMENT))
	        {
	            switch (eventType)
	            {
	            case XmlPullParser.START_TAG:
	                name = parser.getName();
	                if (name.equalsIgnoreCase(TAG_KEY))
	                {
	                    key = parser.nextText();
	                    logger.debug("p - key : " + key);
	                }
	                else if (key.equals(KEY_TOP))
	                {
	                    if (name.equalsIgnoreCase(TAG_DATE))
	                    {
	                        res.top = parseISO8601NoMilliseconds(parser.nextText()).getTime();
	                    }
	                }
	                else if (key.equals(KEY_LATITUDE))
	                {
	                    if (name.equalsIgnoreCase(TAG_REAL))
	                    {
	                        res.latitude = Double.valueOf(parser.nextText());
	                    }
	                }
	                else if (key.equals(KEY_LONGITUDE))
	                {
	                    if (name.equalsIgnoreCase(TAG_REAL))
	                    {
	                        res.longitude = Double.valueOf(parser.nextText());
	                    }
	                }
	                else if (key.equals(KEY_ALTITUDE))
	                {
	                    if (name.equalsIgnoreCase(TAG_REAL))
	                    {
	                        res.altitude = Double.valueOf(parser.nextText());
	                    }
	                }
	                else if (key.equals(KEY_BATTERIE))
	                {
	                    if (name.equalsIgnoreCase(TAG_REAL))
	                    {
	                        res.batterie = Float.parseFloat(parser.nextText());
	                    }
	                }
	                else if (key.equals(KEY_HS))
	                {
	                    if (name.equalsIgnoreCase(TAG_INTEGER))
	                    {
	                        // Any non-zero integer counts as out of service; only 0 clears the
	                        // flag.
	                        res.hs = (Integer.parseInt(parser.nextText()) == 0)?false:true;
	                    }
	                }
	            }
	            eventType = parser.next();
	        }
	        logger.debug("p - fin");
	        res.log();
	        return res;
	   }


	/**
	 * Entered on the dict that follows the positions key. A <key> records a UDID, and the next
	 * dict start tag is parsed by parsePosition and stored under that UDID. parsePosition consumes
	 * the inner dict through its end tag, so the next END_TAG seen here closes this group. In the
	 * test sample each UDID has its own sibling dict: this returns after the first one, and parse,
	 * whose key is still positions, calls it again for the second.
	 */
	void parsePositions(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		logger.debug("parsePositions");
		String name = "";
		String key = "";
		int eventType = parser.next();

		while ((eventType != XmlPullParser.END_TAG) && (!name.equalsIgnoreCase(TAG_DICT)) && (eventType != XmlPullParser.END_DOCUMENT))
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equalsIgnoreCase(TAG_KEY))
				{
					key = parser.nextText();
					logger.debug("ps - key : " + key);
				}
				else
				{
					if ((key.length() != 0) && (name.equalsIgnoreCase(TAG_DICT)))
					{
						PositionBalise p = (parsePosition(parser));
						this.positions.put(key, p);
						// Without this reset, the dict name would satisfy the loop condition and
						// end the loop right after a position is read.
						name = "";
					}
				}
			}
			eventType = parser.next();
		}
		logger.debug("ps - fin");
	}


	/**
	 * Runs until END_DOCUMENT. key carries the last <key> text across the following events:
	 * nextText leaves the cursor on </key>, and the parser.next() at the bottom steps past it
	 * unseen. Only an END_TAG reached by this loop clears key, for example that of an empty
	 * <false/>. Parser exceptions reach the caller with whatever fields were filled so far.
	 */
	void parse(InputStream in) throws XmlPullParserException, IOException
	{
		init();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		// A null encoding lets the parser take it from the XML declaration or use its default.
		parser.setInput(in, null);
		String key = "";

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String name = null;
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
			{
				logger.debug("Start document");
			}
				break;
			case XmlPullParser.START_TAG:
			{
				name = parser.getName();

				logger.debug("Start tag " + name);

				if (name.equalsIgnoreCase(TAG_KEY))
				{
					key = parser.nextText();
					logger.debug("key : " + key);
				}
				else
				{

					if (key.equals(KEY_MESSAGE))
					{
						if (name.equalsIgnoreCase(TAG_STRING))
						{
							this.message = parser.nextText();
						}
					}
					else if (key.equals(KEY_ETAT))
					{
						if (parser.getName().equalsIgnoreCase(TAG_INTEGER))
						{
							this.etat = Integer.valueOf(parser.nextText());
						}
					}
					else if (key.equals(KEY_IDENT))
					{
						if (parser.getName().equalsIgnoreCase(TAG_STRING))
						{
							// id_rep holds Base64 text; it is decoded and turned into a String
							// with the platform default charset.
							this.ident = new String(Base64.decode(parser.nextText(), Base64.DEFAULT));
						}
					}
					else if (key.equals(KEY_UDID))
					{
						if (parser.getName().equalsIgnoreCase(TAG_STRING))
						{
							this.udid = parser.nextText();
						}
					}
					else if (key.equals(KEY_TOP_T))
					{
						// top_t is either a date, converted to milliseconds since the epoch, or
						// <false/>, which leaves top at 0, the value meaning no date.
						if (parser.getName().equalsIgnoreCase(TAG_DATE))
						{
							this.top = parseISO8601NoMilliseconds(parser.nextText()).getTime();
						}
						else if (parser.getName().equalsIgnoreCase(TAG_FALSE))
						{
							logger.debug("date: false");
							this.top = 0;
						}
					}
					else if (key.equals(KEY_POSITIONS))
					{
						// parsePositions returns on an end tag it has already consumed, so key
						// stays positions until another key or a later END_TAG arrives.
						parsePositions(parser);
					}
				}
			}
				break;
			case XmlPullParser.END_TAG:
			{
				name = parser.getName();
				logger.debug("End tag " + name);
				// A closing tag seen here ends the current key's scope, so a later value element
				// without its own key is ignored.
				key = "";
			}
				break;
			}
			eventType = parser.next();
		}

		logger.debug("End document");

		if (this.message != null)
			logger.debug("message : " + this.message);
		if (this.etat != null)
			logger.debug("etat : " + this.etat);
		if (this.ident != null)
			logger.debug("ident : " + this.ident);
		if (this.udid != null)
			logger.debug("udid : " + this.udid);
		if (this.date != null)
			logger.debug("date : " + this.date);
		if (this.top != 0)
			logger.debug("date : " + this.top);
	}


	/**
	 * One beacon fix. Coordinates and altitude stay null and top stays 0 until read, which
	 * isValide checks. hs starts true, so a fix without an HS entry counts as out of service.
	 */
	class PositionBalise{
		Double altitude;
		Double longitude;
		Double latitude;
		long top;
		boolean hs;
		float batterie;

		PositionBalise()
		{
			altitude = null;
			longitude = null;
			latitude = null;
			top = 0;
			hs = true;
			batterie = 0;
		}

		/**
		 * Needs latitude, longitude, altitude and a non-zero top; batterie and hs are not checked.
		 */
		boolean isValide()
		{
			boolean res = false;
			if (	(this.latitude != null)
					&& (this.longitude != null)
					&& (this.altitude != null)
					&& (top != 0)
							)
				res = true;
			return res;
		}
		void log()
		{
			logger.debug(String.format("latitude %f, longitude %f, altitude %f, top %d, hs %b, batterie %f\n", this.latitude, this.longitude, this.altitude, this.top , this.hs , this.batterie));
		}
		public String toString()
		{
			return String.format("latitude %f, longitude %f, altitude %f, top %d, hs %b, batterie %f\n", this.latitude, this.longitude, this.altitude, this.top , this.hs , this.batterie);
		}
	}

	/**
	 * Dictionary key names as they appear in replies; keys are compared case-sensitively, unlike
	 * tag names.
	 */
	private static final String KEY_URL_GPX = "url_gpx";
	private static final String KEY_IDENT = "id_rep";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_ETAT = "etat";
	private static final String KEY_UDID = "udid";
	private static final String KEY_POSITIONS = "positions";
	private static final String KEY_TOP = "top";
	private static final String KEY_TOP_T = "top_t";
	private static final String KEY_LATITUDE = "lati";
	private static final String KEY_LONGITUDE = "long";
	private static final String KEY_ALTITUDE = "alti";
	private static final String KEY_BATTERIE = "batterie";
	private static final String KEY_HS = "HS";

	/**
	 * Element names of the plist value types; every tag comparison ignores case.
	 */
	private static final String TAG_DICT = "dict";
	private static final String TAG_STRING = "string";
	private static final String TAG_INTEGER = "integer";
	private static final String TAG_KEY = "key";
	private static final String TAG_DATE = "date";
	private static final String TAG_REAL = "real";
	private static final String TAG_FALSE = "false";



}
