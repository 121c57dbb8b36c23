/*
 * Holds a serializable point as two integers fixed at construction, returning them unchanged or
 * combined into one long key.
 */
package com.telvarel;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MyGeoPoint  implements Serializable{
	 

	static final long serialVersionUID = -7637660118753738344L;
	//
	private int latitude;
	private int longitude;
	//
	MyGeoPoint(int la,int lo){
			latitude=la;
			longitude=lo;
	}
	public Long getkey(){
		// The long literal widens the product before overflow, so latitude 2 and longitude 5 give
		// key 2000005.
		return new Long(latitude*1000000L+longitude);
	}
	public int getLatitudeE6(){
		return latitude;
	}
	public int getLongitudeE6(){
		return longitude;
	}
}
