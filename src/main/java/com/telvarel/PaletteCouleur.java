/*
 * Keeps one shared table of eight ARGB colors, stored as a serialized object and mirrored as a GPX
 * file of waypoints. getInstance creates the table on first use through loadFromFile, which falls
 * back to default colors when reading fails and writes both files back. Colors travel either as
 * small slot codes or as full ARGB ints. The conversion methods map between these and an unsigned
 * decimal string of the ABGR long form used externally. procheDe and colorInPalette match a color
 * to a slot with a per-channel tolerance.
 */
package com.telvarel;

import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.tracks.details.TrackColor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class PaletteCouleur implements Serializable
	{

	/**
	 * Slot count; codeCouleurToFormatExterne treats codes 0 to MAX_COULEUR as palette codes and
	 * any other int as a raw ARGB color.
	 */
	static final int MAX_COULEUR =8;
	/**
	 * Per-channel tolerance for procheDe: a channel difference of 9 matches, 10 does not.
	 */
	static final double epsilon = 10;
	private static final Logger logger = Logger.getLogger(PaletteCouleur.class);
	private int [] paletteCouleur=new int[MAX_COULEUR];
	/**
	 * Shared instance created on first getInstance call; as a static field it is not part of the
	 * serialized object.
	 */
	private static PaletteCouleur laPalette=null;
	private int slotCouleurCour;
	/**
	 * Must stay unchanged for existing palette.obj files to deserialize; a mismatch sends
	 * loadFromFile into its default branch.
	 */
	static final long serialVersionUID = 1000L;
	
	public static PaletteCouleur getInstance()
		{
		if (laPalette==null)
			{
			laPalette=loadFromFile();
			// loadFromFile already rewrote the GPX file through saveToFile, so this writes it a
			// second time.
			laPalette.saveXmlTofile();
			}
		return laPalette;
		}

	/**
	 * Any read failure, including a missing file or a class mismatch, yields a new palette of
	 * default colors; either way the result is written back, so both files exist after the first
	 * call.
	 */
	static PaletteCouleur loadFromFile()
		{
		PaletteCouleur laPalette = null;
		try
			{
			ObjectInputStream is = new ObjectInputStream(
					new FileInputStream(new File(TileCache.getTelvarelDir(),"palette.obj")));
			laPalette = (PaletteCouleur) is.readObject();
			is.close();
			}
		catch (Exception e)
			{
			// probably No palette YET
			laPalette = new PaletteCouleur();
			// Every default has alpha byte FF, so all are fully opaque.
			laPalette.paletteCouleur[0] = 0xFF_000000;
			laPalette.paletteCouleur[1] = 0xFF_0000FF;
			laPalette.paletteCouleur[2] = 0xFF_FF0000;
			laPalette.paletteCouleur[3] = 0xFF_00FF00;
			laPalette.paletteCouleur[4] = 0xFF_FF00FF;
			laPalette.paletteCouleur[5] = 0xFF_FFFF00;
			laPalette.paletteCouleur[6] = 0xFF_00FFFF;
			laPalette.paletteCouleur[7] = 0xFF_FFFFFF;
			}
		laPalette.saveToFile();
		return laPalette;
		}

	/**
	 * Write errors are swallowed, so the GPX copy is still attempted after a failed object write.
	 */
	void saveToFile()
		{
		try
			{
			ObjectOutputStream os = new ObjectOutputStream(
					new FileOutputStream(new File(TileCache.getTelvarelDir(),"palette.obj")));
			os.writeObject(this);
			os.close();
			}
		catch (Exception e)
			{
			}
		saveXmlTofile();
		}

	/**
	 * Masks one byte and shifts it down: 0x12345678 gives blue 0x78, green 0x56 and red 0x34.
	 */
	static int getBlue(int ARGBCouleur)
		{
		return (ARGBCouleur & 0xFF);
		}

	static int getGreen(int ARGBCouleur)
		{
		return (ARGBCouleur & 0xFF00) >> 8;
		}

	/**
	 * The unsigned shift keeps alpha in 0..255; a signed shift would turn 0xFF000000 into -1.
	 */
	static int getOpacity(int ARGBCouleur)
		{
		return ((ARGBCouleur & 0xFF000000) >>> 24);
		}

	static int getRed(int ARGBCouleur)
		{
		return (ARGBCouleur & 0x00FF0000) >> 16;
		}
	
	/**
	 * Codes 0 through 8 pass through; anything else becomes length - 1, which is 7.
	 */
	int controleCode(int codeCoul)
		{
		if (codeCoul < 0 || codeCoul > this.paletteCouleur.length)
				{
				codeCoul = this.paletteCouleur.length - 1;
				}

		return codeCoul;
		}
	
	/**
	 * Values 0 through 8 are resolved as codes through TrackColor, not through the stored table;
	 * any other value is returned unchanged as an ARGB color.
	 */
	int getColor(int coul)
		{
		logger.verbose("COLOR", "Color value: " + coul);
		
		// values outside 0..length are already ARGB colors
        if (coul < 0 || coul > paletteCouleur.length)
				logger.verbose("COLOR", "Color unchanged");
		    else	
				{
				logger.verbose("COLOR", "Color is IPH code");
				coul = TrackColor.getFromIphCode(coul).getColorInt();
				}
		logger.verbose("COLOR", "Returned color int: " + coul);
		return coul;
		}

	
	long getColorAsLong(int coul)
		{
		return Cont_trace.colorIntARGBToLongABGR(getColor(coul));
		}
	
	// Method to display 64-bit value as unsigned between 0 and 2^64
	// 1. Prior to Java 1.8
	private static String _longToUnsignedString(long partieCouleur)
		{
		return String.format("%.0f", ((partieCouleur < 0) ? partieCouleur + Math.pow(2, 64) : partieCouleur));
		}
	// 2. Prior to Java 1.8
	private static long _parseUnsignedLong(final String s)
		{
		final double d = Double.parseDouble(s);
		return (long) ((d > Math.pow(2, 63) - 1) ? d - Math.pow(2, 64) : d);
		}
	// 3. General method
	public static String longToUnsignedString(final long l)
		{
		String result;
		try
			{
			result = Long.toUnsignedString(l); // => Java 8
			}
		catch (final java.lang.NoSuchMethodError e)
			{
			result = _longToUnsignedString(l); // < Java 8
			}

		return result;
		}
	
	// 4. General method
	public static long parseUnsignedLong(String s)
		{
		long result;
		try
			{
			result = Long.parseUnsignedLong(s); // => Java 8
			}
		catch (final java.lang.NoSuchMethodError e)
			{
			result = _parseUnsignedLong(s); // < Java 8
			}

		return result;
		}

	/**
	 * Codes are 1-based: col 1 writes index 0 and col 0 writes nothing. An out-of-range col first
	 * becomes length - 1, which writes index 6.
	 */
	void setColor(int col, int ARGBCouleur)
		{
		logger.debug("setColor " + col + " " + String.format("%08x", ARGBCouleur));
		if (col < 0 || col > paletteCouleur.length)
			{
			col = paletteCouleur.length - 1;
			}
		if (col>0)
			{
			paletteCouleur[col-1] = ARGBCouleur;
			}
		}
	
	/**
	 * Each slot is written as eight hex digits preceded by a comma, so the result starts with a
	 * comma.
	 */
	public String toString()
		{
		StringBuilder resu=new StringBuilder("");
		for (int color: paletteCouleur)
		    {
		    resu.append("," + String.format("%08x", color));
		    }
		return resu.toString();
		}

	static boolean procheDe(int c1coul, int c2coul)
		{
		return (
				Math.abs(getBlue(c1coul) - getBlue(c2coul)) < epsilon
				&& 		
				Math.abs(getGreen(c1coul) - getGreen(c2coul)) < epsilon
				&& 
				Math.abs(getOpacity(c1coul) - getOpacity(c2coul)) < epsilon
				&&
				Math.abs(getRed(c1coul)-getRed(c2coul))<epsilon
				);
		}

	/**
	 * Returns the 1-based slot of the first stored color within tolerance, or -1. Example: with
	 * slot 1 at 0xFF000000, the color 0xFF050505 returns 1.
	 */
	public int colorInPalette(int coul)
		{
		for (int i = 0; i < paletteCouleur.length; i++)
			{
			if (procheDe(paletteCouleur[i], coul))
				return i + 1;
			}
		return -1;
		}
	
	/**
	 * A matching color is replaced by its slot code; otherwise the ARGB value is kept, and
	 * codeCouleurToFormatExterne later tells the two apart by range.
	 */
	public int getCodeColor(int coul)
		{
		int result;
		int numcoul = colorInPalette(coul);
		if (numcoul > 0)
			result=numcoul;
		else
			result=coul;
		return result;
		}

	// encode en format externe le code de la couleur
	public String codeCouleurToFormatExterne(int codecoul)
		{
		String result;
		if (codecoul < 0 || codecoul > MAX_COULEUR)
			{
			result=longToUnsignedString(Cont_trace.colorIntARGBToLongABGR(codecoul));
			}
		else
			{
			result = "" + codecoul;
			}
		return result;
		}
	
	/**
	 * Text that fits an int is taken as is, whether a slot code or a negative ARGB value. Larger
	 * text is read as an unsigned ABGR long and converted back to ARGB, and unparseable text
	 * yields 0.
	 */
	public int codeCouleurToFormatInterne(String cc)
		{
		int result;
		try
			{
			result = Integer.parseInt(cc);
			}
		catch (Exception e)
			{
			try
				{
				result = Cont_trace.colorLongABGRToIntARGB(parseUnsignedLong(cc));
				}
			catch (Exception e1)
				{
				result=0;
				}
			}
		return result;
		}
	
	/**
	 * Non-numeric text is returned unchanged because the parse exception is swallowed.
	 */
	public String codePictoToFormatExterne(String coul)
		{
		try
			{
			String codecoul = codeCouleurToFormatExterne(Integer.parseInt(coul));
			coul = "" + codecoul;
			}
		catch (Exception e)
			{
			}
		return coul;
		}
	
	public String codePictoToFormatInterne(String coul)
		{
		try
			{
			// Acts as a guard: text that is not an unsigned decimal, including negative numbers,
			// throws here and is returned unchanged.
			parseUnsignedLong(coul);
			int codecoul = codeCouleurToFormatInterne(coul);
			coul = "" + codecoul;
			}
		catch (Exception e)
			{
			}
		return coul;
		}
	
	/**
	 * Waypoint slot0 carries the current track color setting, followed by one waypoint per slot.
	 * Each color goes in the link href in its external form.
	 */
	public String toXml()
		{
		StringBuilder resu = new StringBuilder();

		resu.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx\n" +
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"xmlns=\"http://www.topografix.com/GPX/1/1\"\n" +
				"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n" +
				"version=\"1.1\"\n" +
				"creator=\"telvaRel-%s http://carto-app.example/\">\n" +
				"<metadata>\n    <name>[palette_couleur]</name>\n" +"<desc>grp_rep:[palette_couleur]</desc>\n" + "    <author><name>[palette_couleur]</name></author>\n" +
				"    <time>%s</time>\n" +
				"</metadata>\n","Android 11.0.5-A - 319",
				Licence.FORMAT_DATE_ISO8601.format(new Date()).toString()));
		
		String coordonnees;
		// Locale.US keeps a decimal point in coordinates and dt whatever the device locale.
		coordonnees= String.format(Locale.US,"  <wpt lat=\"%f\" lon=\"%f\">\n%s%s    <name><![CDATA[%s]]></name>\n" +
				"    <cmt><![CDATA[%s]]></cmt>\n"+
				"%s%s    <link href=\"urn:ipg_rep:dt=%f;coul=%s\"></link>"+ 
				"    <sym>%s</sym>\n"+ 
				"    <type><![CDATA[%s]]></type>\n"+
				"  </wpt>\n"
				,
				(double)0,(double)0,"","",
				"slot0",
				"0",
				"","",
				(double)0,
				codeCouleurToFormatExterne(Vue_trace.COULEURS_TRACE[
				                      SettingsRepository.get(IntSetting.TRACK_COLOR)]),
				"AABBGGRR",
				"");
		resu.append(coordonnees);
		// Names and comments are 1-based, matching the codes used by setColor and colorInPalette.
		for (int psl = 0; psl < paletteCouleur.length; psl++)
			{
			coordonnees= String.format(Locale.US,"  <wpt lat=\"%f\" lon=\"%f\">\n%s%s    <name><![CDATA[%s]]></name>\n" +
					"    <cmt><![CDATA[%s]]></cmt>\n"+
					"%s%s    <link href=\"urn:ipg_rep:dt=%f;coul=%s\"></link>"+ 
					"    <sym>%s</sym>\n"+ 
					"    <type><![CDATA[%s]]></type>\n"+
					"  </wpt>\n"
					,
					(double)0,(double)0,"","",
					"slot"+(psl+1),
					""+(psl+1),
					"","",
					(double)0,
					codeCouleurToFormatExterne(
					paletteCouleur[psl]),
					"AABBGGRR","");
			resu.append(coordonnees);
			}
		resu.append("\n</gpx>");
		return resu.toString();
		}
	
	void saveXmlTofile()
		{
		try
			{
			DataOutputStream os = new DataOutputStream(
					new FileOutputStream(new File(TileCache.getTelvarelDir(), "palette.gpx")));
			// writeBytes keeps only the low byte of each char.
			os.writeBytes(toXml());
			os.close();
			}
		catch (Exception e)
			{
			logger.debug("Palette couleur : " + e.toString());
			}
		}

	}
