/*
 * Builds and caches the device identifiers used by the app. syncContext drives the work:
 * generateWifiId gets a hardware id, Identifiant.getId turns it into telvarelUdid, and the first
 * result is also saved under PREF_KEY, followed by a backup request. The results are held in
 * static fields that the getters return, so getTelvarelUDID runs syncContext lazily on first use.
 * A properties file on external storage can supply screen dimensions and the forceAndroid6 switch,
 * which makes generateWifiId take its ANDROID_ID branch on older releases.
 */
package com.telvarel;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.telvarel.monitoring.CrashlyticsWrapperKt;
import com.telvarel.support.SystemInfoProvider;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

////////////////////////////////////////////////////////////////////////////////*

public class OpenUDID 
{
	private static final Logger logger = Logger.getLogger(OpenUDID.class);
	public static final String PREF_KEY = "iphigenieudid";
	public static final String PREF_HWID = "iphigeniehwid";
	public static final String PREFIX_CLE = "@&$#";
	
	// =============================================
	public static Properties telvarelProperties = null;
	/**
	 * Zero means no usable height was read; readTelvarelProperties resets this to zero before each
	 * read and clamps non-positive values to zero.
	 */
	public static int screenHeightProp  = 0;
	public static int screenWidthProp  = 0;

    /**
     * Set by syncContext from generateWifiId; it stays null until a run succeeds.
     */
    private static String _openUdid;
    /**
     * Also set only by syncContext; it stays null if id generation or Identifiant.getId fails, so
     * getTelvarelUDID retries.
     */
    private static String telvarelUdid;
    /**
     * Holds the first id ever saved under PREF_KEY; a later telvarelUdid may differ from it,
     * because the preference is only written when empty.
     */
    private static String _keyInPref;

    // =============================================
	static public String getVarTelvarelUDID()
		{
		// Unlike getTelvarelUDID, this never starts generation and may return null.
		return telvarelUdid;
		}
	
    // =============================================
	static public String getTelvarelUDID()
	{
		// The && short-circuits, so syncContext runs only while the id is still null, and
		// IUIDException is thrown only when that run fails.
		if ((telvarelUdid == null) && !syncContext())
			throw new IUIDException();

		return telvarelUdid;
	}

	// =============================================
	//info noire blanche
	static public String getCousinUDID()
		{
		return _keyInPref;
		}


	// =============================================
	static public void requestBackup()
		{
		 TelvarelApplication app = TelvarelApplication.getInstance();
		 BackupManager bmgr = new BackupManager(app);
		 // Tells the BackupManager that this app's backup data changed, so the freshly saved
		 // PREF_KEY can be included in the next backup.
		 bmgr.dataChanged();
		 logger.debug("requestBackup "+bmgr);
		}
	
    // =============================================
	static public boolean syncContext()
	{
		Context mcontext = TelvarelApplication.getInstance();

		try
		{
			// Preferences are read through the package context of com.telvarel; if that lookup
			// fails, the application context is kept and generation goes on.
			mcontext = mcontext.createPackageContext("com.telvarel", Context.CONTEXT_IGNORE_SECURITY);
		}
		catch( PackageManager.NameNotFoundException e)
		{
			CrashlyticsWrapperKt.remoteLog(new Exception(CrashlyticsWrapperKt.logAndGetMessage(logger, "UDID", "UDID generation failed, step 1.")));
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
		
		// Read only to log the stored value; generateWifiId reads the same key again itself.
		String regenhwid = pref.getString(PREF_HWID,null);
		logger.trace("HWID initial : "+regenhwid);
    	
		// A null id here stops generation, so telvarelUdid stays null and the next
		// getTelvarelUDID call retries.
		_openUdid = generateWifiId(mcontext);

		if (_openUdid == null)
		{
			CrashlyticsWrapperKt.remoteLog(new Exception(CrashlyticsWrapperKt.logAndGetMessage(logger, "UDID", "UDID generation failed, step 2.")));
			return(false);
		}

		try
		{
            // Any exception from the id derivation counts as failure, and telvarelUdid keeps its
            // previous value.
            telvarelUdid = Identifiant.getId(_openUdid);
		}
		catch(Exception e)
		{
			CrashlyticsWrapperKt.remoteLog(new Exception(CrashlyticsWrapperKt.logAndGetMessage(logger, "UDID", "UDID generation failed, step 3.")));
			return(false);
		}
	
		_keyInPref = pref.getString(PREF_KEY, null);
		// An empty string counts as absent, so the current id is written, cached and backed up; an
		// existing value is kept as is.
		if ((_keyInPref == null) || (_keyInPref.length()==0))
			{
			SharedPreferences.Editor edit = pref.edit();
            edit.putString(PREF_KEY, telvarelUdid );
			edit.commit();
            _keyInPref = telvarelUdid;
			requestBackup();
			}
		
		logger.trace("gudid : "+telvarelUdid+" ludid : "+_openUdid+" pudid : "+_keyInPref );
		
		return(true);
	}

    // =============================================
	// info blanche
	static public String getOpenUDIDInContext()
	{
		return _openUdid;
	}

	// =============================================
	static public String getCorpUDID(String theMoteurId)
	{
		// Appends a dot: for "42", MD5 is taken of "42." followed by the open id, and the result
		// is 32 uppercase hex characters.
		String idcalcule = String.format("%s." ,theMoteurId);
		return Md5(idcalcule + OpenUDID.getOpenUDIDInContext());		
	}

	// =============================================
	static boolean controlerHWID(Context mcontext)
	{
		String macAddr = null;
		String hwid = null;
		WifiInfo wiFiInfo;

		try
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
			WifiManager wm =  (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
    		wiFiInfo = wm.getConnectionInfo();
    		hwid = pref.getString(PREF_HWID, null);

    		// If this throws, macAddr stays null and the check below fails unless running on an
    		// emulator.
    		macAddr = wiFiInfo.getMacAddress();
			macAddr = macAddr.replace(":", "");
			logger.trace("mac : " + macAddr + " "+ hwid);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Passes when the stored hwid equals the current MAC with colons removed, e.g.
		// "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF", or always on an emulator.
		if ((macAddr == null || !macAddr.equals(hwid)) && !Identifiant.isEmulateur())
			return false;
		else
			return true;

	}

	// =============================================
	static void readTelvarelProperties()
	{
		File file =  new File(Environment.getExternalStorageDirectory(),"telvarel.properties");
		FileInputStream fis = null;
		
		// Fields are reset before reading, so a missing file or bad value leaves empty properties
		// and zero dimensions.
		telvarelProperties = new Properties();
		screenWidthProp  = 0;
		screenHeightProp  = 0;	
		logger.debug("readTelvarelProperties  : " + telvarelProperties );
		
		try 
		{
			fis = new FileInputStream(file);
			telvarelProperties.load(fis);

			String swidth =telvarelProperties.getProperty("screenWidth");
			String sheight = telvarelProperties.getProperty("screenHeight");

			// parseInt throws on a missing key, since getProperty returns null; the catch then
			// keeps zero for that dimension and any not yet parsed.
			screenWidthProp = Integer.parseInt(swidth) ;
			if (screenWidthProp <= 0 )
				screenWidthProp = 0;
			screenHeightProp = Integer.parseInt(sheight);
			if (screenHeightProp <= 0 )
				screenHeightProp = 0;
			
			logger.trace("readTelvarelProperties width, height : "+screenWidthProp+", "+screenHeightProp);
			fis.close();
		} 
		catch (Exception e) 
		{
			logger.error("Error while loading Telvarel's properties",e);
		}
	}

	// =============================================
	static boolean forcerAndroid6()
	{
		boolean forcer = false;
		
		try 
		{
			// Only the presence of the key matters, not its value; if readTelvarelProperties has
			// not run yet, the properties are null and the catch returns false.
			if ( telvarelProperties.getProperty("forceAndroid6") != null ) 
				forcer = true;
		} 
		catch (Exception e) 
		{
			logger.error("Error while loading forceAndroid6 property",e);
		}
		
		logger.debug("forcerAndroid6 "+forcer);
		return forcer;
	}
	
	// =============================================
	private static String generateWifiId(Context mContext)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		wifi.getConnectionInfo();
	
		// # version emulateur faake
	    if ( Identifiant.isEmulateur() )
	    	return "12345678";
			    
	 	logger.debug("--------------1");
		// # version avec "faille" android 5
	 	
		String regenhwid = null;
		try 
		{
			regenhwid = pref.getString(PREF_HWID,null);
			// A stored hwid is kept even when it no longer matches the prefixed ANDROID_ID; the
			// comparison below only logs.
			if ( (SystemInfoProvider.getInstance().getAndroidReleaseAsInt() >= 600) || forcerAndroid6() ) // android 6
			{
				if ( regenhwid != null ) // si on a un hwid on le prend pour android_id
				{					
					// ! on controle bien qu'il a été généré par la version 6 et pas la 5 !
					String androidId = PREFIX_CLE+Settings.Secure.getString(TelvarelApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
					logger.trace("Pref : " + regenhwid +" androidId : " + androidId);
					if (regenhwid.equals(androidId) != true)
					{	// on n'a pas le bon android id, on garde tout de meme le hwid des preferences
					}
				}
				else 
				{ // pas de hwid => create
					// The fixed prefix marks ids made from ANDROID_ID, unlike the colon-stripped
					// MAC ids made on the older path.
					regenhwid = PREFIX_CLE+Settings.Secure.getString(TelvarelApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
					// save generation
					SharedPreferences.Editor edit = pref.edit();
					edit.putString(PREF_HWID, regenhwid);
					edit.commit();
					logger.trace("Android >= 6 "+ " androidId : " + regenhwid);
				}				
			}
			else // sous android 5 
			{
				logger.debug("--------------2");
				if (regenhwid == null)
				{
					// il n'y a pas de prefs
					logger.info("regeneration de l'IUID");
					boolean mWifiState = wifi.isWifiEnabled();

					// Wi-Fi is switched on only to read the MAC; mWifiState remembers the original
					// state so it can be switched off again afterwards.
					if (!mWifiState) 
					{
						if (wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLING) 
							wifi.setWifiEnabled(true);
						logger.info("mise en route du wifi ");
					}
					
					int maxCpt = 30;
					int cpt =0;
					// Polls once a second until Wi-Fi is on and a non-empty MAC is read; cpt goes
					// past 30 on the 31st pass, so it waits at most about 30 seconds.
					while (!wifi.isWifiEnabled() || (regenhwid == null ) ||(regenhwid.length()==0))
					{
						cpt++;
						if (cpt > maxCpt)
							break;
						try
						{
							Thread.sleep(1000);
						}
						catch (Exception e)
						{

						}
						
						if (wifi.isWifiEnabled()){
							WifiInfo wifiInfo = wifi.getConnectionInfo();
							regenhwid = wifiInfo.getMacAddress();
						}
					}
					
					if (regenhwid!=null)
						logger.info("2 macAddr "+regenhwid.length()+" "+regenhwid);
					else
						logger.info("2 macAddr "+regenhwid);
					
					if (!mWifiState) 
					{
						wifi.setWifiEnabled(false);
						logger.info("arret du wifi ");
					}

					if (regenhwid != null)
					{
						regenhwid = regenhwid.replace(":", "");
						// Only a MAC longer than 6 characters after stripping is stored, but the
						// stripped value is returned either way.
						if ( regenhwid.length()>6 )
						{
							SharedPreferences.Editor edit = pref.edit();
							edit.putString(PREF_HWID, regenhwid);
							edit.commit();
						}
					}
				}
				else
				{ //on a un hwid dans les prefs		
					logger.trace("On a un hwid dans les preferences "+regenhwid);
					// The check only logs a mismatch; the stored hwid is still returned.
					if(wifi.isWifiEnabled())
					{
						if (!controlerHWID(mContext))
							logger.trace("mais il n'est pas egal au mac reel ");
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Returns null when nothing was found or when an exception was raised before a value was
		// set; syncContext treats null as failure.
		return regenhwid;
	}

	// =============================================
	static String Md5(String s)
    {
		MessageDigest digest = null;
	    
		try 
	    {
	    	digest = java.security.MessageDigest.getInstance("MD5");
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {
	    	e.printStackTrace();
	    }
	    	    
	    // Hashes the platform-default bytes of s.
	    digest.update(s.getBytes(), 0, s.length());
	    byte[] md5hash = digest.digest();

	    String md5;
	    md5 = "";
	    
	    for ( int i =0; i < md5hash.length; i++)
	    {
	    	// Bytes of 0x0F or less get a leading zero, so every byte gives two hex digits; for
	    	// 0x0A, toHexString gives "a", which becomes "0a" and then "0A".
	    	if (((int) md5hash[i] & 0xff) <= 0x0F)   // add zero
	            md5 += "0";
	    	
	    	md5 += Integer.toHexString((int) (md5hash[i]) & 0xff);
	    }
	    
	    md5 = md5.toUpperCase();
	    
	    return md5;
    }
}
