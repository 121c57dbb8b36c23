/*
 * Holds an inclusive range of zoom levels, mini to maxi. It is built either from two ints or from
 * a map of strings whose keys are compared with names given in code_zoom, and it is turned into a
 * Resolution through PyramideWMTS.reso_pour_zoom.
 */
package com.telvarel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class Zoom{
	int mini;
	int maxi;
	
	Zoom(int min,int max)
	{
		mini=min;
		maxi=max;
	}
	
	/**
	 * A key equal to code_zoom[0] sets mini, one equal to code_zoom[1] sets maxi, and code_zoom[2]
	 * is matched but ignored. A missing key leaves its field at 0, and a non-numeric value throws
	 * NumberFormatException.
	 */
	Zoom(HashMap<String,String>zoom,String[]code_zoom)
	{
		Set<Map.Entry<String, String>> s = zoom.entrySet();
		Iterator<Map.Entry<String, String>> i = s.iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> elem = i.next();
			int val = Integer.valueOf(elem.getValue()).intValue();
			if (elem.getKey().equals(code_zoom[0]))
				mini = val;
			else if (elem.getKey().equals(code_zoom[1]))
				maxi = val;
			else if (elem.getKey().equals(code_zoom[2]))
				;
		}
	} 
	
	boolean contains(int z)
	{
		// Both ends are included: for (5,12), both 5 and 12 return true.
		return (z>=this.mini && z<=this.maxi);
	}
	
	static String getCleZoom(int zoom)
	{
		// For example, 7 gives "zoom_7".
		String cle = String.format("zoom_%d", zoom);
		return cle;
	}
	
	public Resolution toResolution()
	{
		return new Resolution((float) PyramideWMTS.reso_pour_zoom(maxi),(float) PyramideWMTS.reso_pour_zoom(mini));
	}
	
	@Override 
	public String toString()
	{
		return String.format("(min %d) (max %d)", mini,maxi);
	}
	
};
