/*
 * Reads a key/value XML reply into three fields: the text after the message key, the text after
 * the suiveurs key (both inside string elements), and the integer after the etat key. The text of
 * each key element decides which following value element is taken; values under other keys or of
 * other element types are ignored.
 */
package com.telvarel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class BaliseXmlParser{
	private static final String KEY_ETAT = "etat";
	private static final String KEY_MESSAGE = "message";
	private static final String TAG_INTEGER = "integer";
	private static final String TAG_STRING = "string";
	private static final String TAG_KEY = "key";
	private static final String KEY_SUIVEUR = "suiveurs";
	private static final Logger logger = Logger.getLogger(BaliseXmlParser.class);
	
	/**
	 * Each field stays null when the reply did not carry it; parse resets them first, so a reused
	 * parser never keeps old values.
	 */
	String message;
	Integer etat;
	String suiveurs;
	
	BaliseXmlParser(){
		init();
	}
	void init(){
		message=null;
		etat=null;
		suiveurs=null;
	}
	
	public void parse(InputStream input) throws XmlPullParserException, IOException {

		int eventType;
		
		init();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(input, null);
		
		eventType = parser.getEventType();
		String current_key="";
		// nextText leaves the parser on the key's end tag, which next() steps over, so current_key
		// is still set when the value element starts; any end tag the loop does see clears it, so
		// a value is matched only right after its key.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:break;
			case XmlPullParser.START_TAG:
				String name=parser.getName();
				if( name.equalsIgnoreCase(TAG_KEY)){
					current_key=parser.nextText();
				} else {
					if( current_key.equals(KEY_MESSAGE)){
						if( name.equalsIgnoreCase(TAG_STRING)){
							message = parser.nextText();
						}
					} else {
						if( current_key.equals(KEY_SUIVEUR)){
							if( name.equalsIgnoreCase(TAG_STRING)){
								suiveurs = parser.nextText();
							}
						} else {
							if( parser.getName().equalsIgnoreCase(TAG_INTEGER)) {
								if( current_key.equals(KEY_ETAT)){
									// Non-numeric text makes Integer.valueOf throw
									// NumberFormatException, which leaves parse with only the
									// fields read so far.
									etat=Integer.valueOf(parser.nextText());
								}
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				current_key="";
				break;
			}
			eventType = parser.next();
		}
		if( message != null) logger.debug("message : "+message);
		if( etat != null ) logger.debug("etat : "+etat);
		if( suiveurs != null ) logger.debug("suiveurs : "+suiveurs);

	}
	@Override
	public String toString() {
		return message+" : "+etat +" : "+suiveurs;
	}
}
