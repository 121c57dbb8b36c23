/*
 * Speech guidance: a text-to-speech engine plus a sorted catalogue of spoken messages, saved one
 * per line in messagesAudio.txt under the app directory. The catalogue is loaded when the
 * singleton is built. ajouterMessage and supprimerMessage edit it; removals always rewrite the
 * file, additions only when flush is true. A message's code is its position in the sorted list.
 */
package com.telvarel;

import android.speech.tts.TextToSpeech;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class Guidage {
	static final Logger logger = Logger.getLogger(Guidage.class);

	static final String MESSAGES_AUDIO = "messagesAudio.txt";

    /**
     * French is set only once the engine reports an init status other than ERROR.
     */
    TextToSpeech tts = new TextToSpeech(TelvarelApplication.getAppContext(), new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status != TextToSpeech.ERROR)
                tts.setLanguage(Locale.FRENCH);
        }
    });

	/**
	 * Created on the first getInstance call; each construction resets the static catalogue.
	 */
	static Guidage guidage = null;

	static Guidage getInstance(){
		if (guidage == null)	{
			// construction du singleton de guidage
			guidage = new Guidage();
		}
		return guidage;
	}

	/**
	 * Codes shift whenever a message is added, because the list is re-sorted; an unknown message
	 * gets 0, the same code as the entry at index 0.
	 */
	int getMessageCode(String m) {
		int code = 0;
		if (messagesGuidage.containsKey(m))
			code = listeMessages.indexOf(m);
		return code;
	}

	static HashMap<String, String> messagesGuidage = null;
	static ArrayList<String> listeMessages = null;

	Cont_trace trace = null;

	Guidage() {
		messagesGuidage = new HashMap<String, String>();
		listeMessages = new ArrayList<String>();
		loadMessagesAudioFromFile();
	}
	
	/**
	 *  
	 * @param m le nouveau message
	 */
	void ajouterMessage( String m){
		ajouterMessage(m, true);
	}
	/**
	 * Duplicates are ignored; loading passes flush false so the file is not rewritten once per
	 * line read.
	 */
	void ajouterMessage (String m, boolean flush) {
		if (!messagesGuidage.containsKey(m)) {
			messagesGuidage.put(m, m);
			listeMessages.add(m);
			Collections.sort(listeMessages);
			if (flush)
				saveMessagesAudio();
		}
	}

	void supprimerMessage(String m) {
		if (messagesGuidage.containsKey(m)) {
			messagesGuidage.remove(m);
			listeMessages.remove(m);
			saveMessagesAudio();
		}
	}

	
	void speak (String m) {
		if (m != null) {
            tts.speak(m, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
	
	void loadMessagesAudioFromFile(){		
		// "---" is added even when the file does not exist yet. Since '-' sorts before letters and
		// digits, it normally sits at index 0.
		ajouterMessage("---", false);
		try {
			BufferedReader fichier = new BufferedReader(
					new FileReader(TileCache.getTelvarelDir()+File.separator+MESSAGES_AUDIO));

			String line = fichier.readLine();
			while (line != null) {
				ajouterMessage(line, false);
				line = fichier.readLine();
			}
			fichier.close();		
		} catch (IOException e) {
			// Read errors, including a missing file, are only logged; the catalogue keeps whatever
			// was added before the error.
			logger.debug(e.toString());
		}
	}

	void saveMessagesAudio(){
		try {
			PrintWriter fout = new PrintWriter (new FileWriter
					(TileCache.getTelvarelDir()+File.separator+MESSAGES_AUDIO));
			// Starting at 1 keeps the entry at index 0, normally "---", out of the file; the whole
			// file is rewritten each time.
			for (int i = 1; i < listeMessages.size(); i++) {
				fout.println(listeMessages.get(i));
			}
			fout.close();
		} catch (IOException e) {
			logger.debug(e.toString());
		}		
	}
	
	
		

}
