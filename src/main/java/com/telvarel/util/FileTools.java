/*
 * Copies, counts and deletes file trees while reporting progress to a migration dialog through
 * DatabaseManagerCloud.actualiseDialogueMigration. Progress lives in public static fields that
 * every method shares: RecursiveCount adds to fichiersACopier, RecursiveCopy and the per-file
 * delete methods increase fichiersCopies, and ddeb holds the start time used for the
 * remaining-time estimate. Nothing in this class resets the counters or sets ddeb, so the caller
 * sets them before a run.
 */
package com.telvarel.util;

import androidx.documentfile.provider.DocumentFile;

import com.telvarel.DatabaseManagerCloud;
import com.telvarel.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Gestion copie sauvegarde
 * 
 */
public class FileTools {
	
	private static final Logger logger			= Logger.getLogger(FileTools.class);

	/** Nombre de fichiers  a copier*/
	public static long			fichiersACopier	= 0;
	/** Nombre de fichiers copiés*/
	public static long			fichiersCopies	= 0;

	
	/**
	 * Complete la copie a l'endroit requis
	 * 
	 * @param source
	 * @param dest
	 * @throws java.io.IOException
	 */
	private static void copyFile(File source, File dest) throws java.io.IOException
	{

		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(dest);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// len is the number of bytes actually read, so a short final chunk is written exactly.
		while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
		logger.debug("Fichier " + source + " -> " + dest);
	}

	/** Copie d'un fichier via les nio*/
	private static long copyFileNio(File source, File dest) throws java.io.IOException {
        FileInputStream fis  = new FileInputStream(source);
        FileOutputStream fos = new FileOutputStream(dest);
        FileChannel sourceC  = fis.getChannel();
        FileChannel destC    = fos.getChannel();
        // The whole source is copied starting at position 0, and the byte count returned is what
        // copyFichier reports.
        long nbWrite =sourceC.transferTo(0, sourceC.size(), destC);
        fis.close();
        fos.close();
        return (nbWrite);
    }
	
	/**
	 * Fonction de copie d'un fichier local
	 * 
	 * @param fileSrc
	 *            fichier source
	 * @param fileDest
	 *            fichier destination
	 * @throws java.io.IOException
	 */
	public static long copyFichier(File fileSrc, File fileDest) throws java.io.IOException
	{
		return(copyFileNio(fileSrc, fileDest));
	}


	/**
	 * Counts regular files under a directory and descends into subdirectories. Each file found
	 * also increments the shared fichiersACopier, so a second call adds to it again. For example,
	 * two files plus a subfolder holding three return 5 and raise fichiersACopier by 5. A path
	 * that doesn't exist returns 0.
	 */
	public static long RecursiveCount(File file) throws java.io.IOException
	{
		long nb=0;
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File fi : files) {
				if (fi.isDirectory()) {
					nb = nb + RecursiveCount(fi);   
					logger.debug("d "+fi.getAbsolutePath()+" "+nb);
				} else {
					fichiersACopier++;
					nb++;
					logger.debug("f "+fi.getAbsolutePath()+" "+nb);
				}
			}
		}
		return(nb);
	}

	/**
	 * Start time in milliseconds; subtracting it from the current time gives the elapsed time that
	 * setProgressCache uses.
	 */
	public static long ddeb = 0;
	
	
	public static void RecursiveCopy(File src, File dst,String msg)throws java.io.IOException {
		// The percentage is computed before this file is counted, so it trails fichiersCopies by
		// one. When fichiersACopier is 0 it stays 0 to avoid dividing by zero. For example, 3 of
		// 12 gives 25.
		int pourcent=(fichiersACopier ==0)?0 : (int)(fichiersCopies*100/fichiersACopier);
	    
	    if (src.isDirectory()) {
	      // mkdir creates one level only; deeper levels are created as the recursion reaches them.
	      if (!dst.exists())   {
	        dst.mkdir();
	      }     
	
	      String[] list = src.list();
	      for (int i = 0; i < list.length; i++) {
	        String dest = list[i];
	        File srcs = new File(src, dest);
	        File dsts = new File(dst, dest);
	        RecursiveCopy(srcs, dsts,msg);
	      }
	    }
	    else {            
	    	// A file is counted even when its copy is skipped because dst already exists, and the
	    	// existing target is not overwritten.
	    	fichiersCopies++;
	      if (!dst.exists()) {
	    	  copyFileNio(src, dst);
	      } 
	      long dfin = System.currentTimeMillis();
	      DatabaseManagerCloud.actualiseDialogueMigration(msg +" "+setProgressCache(fichiersCopies,fichiersACopier,(dfin - ddeb)),"","",pourcent);
	    }
	} 

	/**
	 * Builds the remaining-time text. It is empty when nothing is done, when fewer than 5 items
	 * are done, or when done exceeds the total, and it reads terminé once done equals the total.
	 * Otherwise the remaining time is elapsed times remaining divided by done, shown as hours,
	 * minutes and seconds, with hours wrapping at 24. For example, 10 of 40 done after 60000 ms
	 * leaves 180000 ms, shown as (00h03mn00s).
	 */
	static String setProgressCache(final long nbTreat,final long nbSrc,final long ecart){
		String affichageTemps="";
		if (nbTreat!=0){
			if (nbTreat == nbSrc){
				affichageTemps="terminé";
			}else if (nbTreat>=5){
				if (nbTreat<nbSrc){
					 affichageTemps=String.format("(%02dh%02dmn%02ds)", (int) ((((ecart * (nbSrc-nbTreat))/nbTreat)  / (1000*60*60)) % 24), (int) ((((ecart * (nbSrc-nbTreat))/nbTreat) / (1000*60)) % 60), (int) (((ecart * (nbSrc-nbTreat))/nbTreat) / 1000) % 60);
				}
			}
		}
		return(affichageTemps);
	}
	/**
	 * Gate for RecursiveDelete and RecursiveDelete3: while it is false they return at once, and
	 * clearing it mid-run stops further descent.
	 */
	public static boolean deleteInprogess	= false;
	/**
	 * Deletes files depth-first, then removes each directory once it is empty. Each non-directory
	 * path increases fichiersCopies and reports progress before it is deleted; directories don't
	 * count. A path that doesn't exist takes the file branch, is counted, and its delete returns
	 * false.
	 */
	public static void RecursiveDelete(File file,String msg)throws java.io.IOException {
		
		
		int pourcent = (fichiersACopier == 0)?0:(int)(fichiersCopies*100/fichiersACopier);
		if (deleteInprogess){
			if (file.exists() && file.isDirectory()) {
		      String[] list = file.list();
		      if (list.length ==0) file.delete();
		      for (int i = 0; i < list.length; i++) {
		        String dest = list[i];
		        File srcs = new File(file, dest);
		        RecursiveDelete(srcs,msg);
		      }  
		      // The directory is listed again after its children are handled, so a child that
		      // could not be deleted keeps the directory in place.
		      if (file.exists() && file.list().length==0) file.delete();
		      
		    }else {            
		        long dfin = System.currentTimeMillis();
		        fichiersCopies++;
		      
		        DatabaseManagerCloud.actualiseDialogueMigration(msg +" "+setProgressCache(fichiersCopies,fichiersACopier,(dfin - ddeb)),"","",pourcent);
		        boolean del = file.delete();    
		      
		        logger.debug("nb delete "+fichiersCopies+" "+del);
		    }
		} 
	}

	/**
	 * Same walk as RecursiveDelete, but over DocumentFile. Progress is reported with msg alone on
	 * every visit, directories included. A missing file is counted and logged as deleted without
	 * any delete call.
	 */
	public static void RecursiveDelete3(DocumentFile file,String msg)throws java.io.IOException {
		
		
		int pourcent = (fichiersACopier == 0)?0:(int)(fichiersCopies*100/fichiersACopier);
		if (deleteInprogess){
			
		
			DatabaseManagerCloud.actualiseDialogueMigration(msg,"","",pourcent);
			logger.debug("------"+file.getName());
			if (file.exists() && file.isDirectory()) {
		      DocumentFile[] list = file.listFiles();
		      
		      // Répertoire vide : on l'efface directement
		      if (list.length ==0) file.delete();
		      
		      for (int i = 0; i < list.length; i++) {
		        RecursiveDelete3(list[i],msg);
		      }  
		      if (file.listFiles().length==0) file.delete();
		      
		    }else{            
		        fichiersCopies++;
		      	boolean del=true;
		              
		      	if (file.exists()){
		            del = file.delete();    
		      	}
		        logger.debug("nb delete "+fichiersCopies+" "+del);
		       
		    }
		} 
	}	
	
	/**
	 * Supprime un fichier ou un répertoire via la commande rm -rf
	 * @param file
	 * @param msg
	 * @throws java.io.IOException
	 */
	
	public static void RecursiveDelete2(File file,String msg)throws java.io.IOException {
			
		
		// Reports progress once, then removes the whole tree with a single rm -rf process. The
		// counters are read but not updated.
		int pourcent = (fichiersACopier == 0)?0:(int)(fichiersCopies*100/fichiersACopier);
			DatabaseManagerCloud.actualiseDialogueMigration(msg,"","",pourcent);
			if (file.exists()){
				// Arguments séparés : un chemin contenant des espaces reste un seul argument
				String[] cmd = {"rm", "-rf", file.getAbsolutePath()};
				// Passing an array runs rm directly with no shell, so wildcards in the path are
				// not expanded.
				Process p = Runtime.getRuntime().exec(cmd);
				try {
					// Blocks until rm exits. An interruption is caught and ignored, and the exit
					// status is not read.
					p.waitFor();	
				} catch (Exception e) {
					
				}
			}
	} 
}
