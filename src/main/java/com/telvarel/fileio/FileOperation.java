/*
 * Static helpers over java.io.File and Commons IO check, create, move and recursively delete
 * paths, reporting outcomes as booleans, plus an unsigned 32-bit rotation.
 */
package com.telvarel.fileio;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class FileOperation{

	
		
	public static long rotate(int mot){
		// The mask returns the rotated bits as an unsigned value. For example, mot = 16 rotates
		// bit 4 to bit 31, which is a negative int, and the method returns 2147483648.
		return Integer.rotateRight(mot, 5)& 0xFFFFFFFFL;
	}

	
	
	public static boolean directoryExists ( String directory) {

		File dir = new File(directory);
		return dir.exists();
	}
	
	
	public static boolean createDirectory ( String directory) {
		
		// ajout du repertoire s'il n'existe pas
		File dir = new File(directory);
		// mkdirs also creates missing parents, and it returns false when the directory already
		// exists.
		return dir.mkdirs();
	}
	
	
	public static boolean moveFile(String sFrom, String sTo){
		
		File dirTo = new File(sTo);

	return	 new File(sFrom).renameTo(dirTo);
	
	}
	
	
	
	private static void deleteRecursive(File fileOrDirectory){
	    // Children are removed first, so each directory is empty by the time its own delete runs.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	
	
	public static boolean deleteDirectoryRecursively(String cheminRepertoire ) {
		try {
			deleteRecursive(new File(cheminRepertoire));
			return true;
		}catch(Exception e) {
			return false; 
		}
	}
	
	public static boolean moveDirectory(String dirFrom, String dirTo) {
	    try {
			FileUtils.moveDirectory(new File(dirFrom), new File(dirTo));
		return true;	
	    }catch (Exception e) {
		return false;
	}
}
	}
