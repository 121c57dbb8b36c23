/*
 * String helpers: truncation with a suffix, stack trace to text, bumping a numeric suffix, and
 * conversion between InputStream and String.
 */
package com.telvarel.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class StringUtil {
	
	/**
	 * A string already within maxLength is returned unchanged. A longer one keeps maxLength minus
	 * endString's length minus 1 characters, followed by a space and endString. For example,
	 * limit("abcdefghij", 8, "...") gives "abcd ...". Null becomes titre_null.
	 */
	public static String limit(String in,int maxLength,String endString){
		if (in != null && in.length()<=maxLength){
			return(in);
		}
		if (in != null){
			in=in.substring(0, Math.min(in.length(),maxLength-endString.length()-1)) + " "+endString;
		}else{
			in="titre_null";
		}
		return(in);
	}
	
	/** Convertit un trace stack en chaine en vue d'affichage dans un dialogue */
	public static String traceStackTrace(Exception e){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(baos));
		String trace = baos.toString();
		try {
			baos.close();
		} catch (IOException e1) {
		}
		return(trace);
	}
	
	/**
	 * Increments the number after the last sep, so ("copy_2", '_') gives copy_3. A non-numeric
	 * tail, or a sep that is missing or at index 0, appends sep and 1; "a_b" gives a_b_1.
	 */
	public static String incrementSuffix( String base, Character sep ) {
        int splitPos = base.lastIndexOf(sep);
        String result;
		if ( splitPos > 0 ) {
            String number = base.substring(splitPos + 1 );
            int lastNum = -1;
    	    try { 
    	        lastNum = Integer.parseInt( number ); 
    	    } catch(NumberFormatException nfe) {}

            if ( lastNum >= 0 )
                result = base.substring(0, splitPos) + sep + (lastNum+1);
            else
                result = base + sep + "1";
        } else
            result = base + sep + "1";
		return(result);
    }
	
	/**
	 * Reads byte by byte to the end and decodes as UTF-8. On a read error it keeps the bytes read
	 * so far. The stream is left open for the caller.
	 */
	public static String from(InputStream inputStream)  {

	     final BufferedInputStream in = new BufferedInputStream(inputStream);

	     int piix;
	     ByteArrayOutputStream buf = new ByteArrayOutputStream(); 
		try {
			while ((piix = in.read()) != -1) {
			    buf.write((byte)piix);
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String s="";
		try {
			s = buf.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  

	     return s;  
	 }
	
	/**
	 * Encodes with the platform default charset, while from(InputStream) decodes as UTF-8.
	 */
	public static InputStream from(String aString){
		 return (new ByteArrayInputStream(aString.getBytes()));
	}
}
