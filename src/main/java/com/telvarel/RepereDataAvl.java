/*
 * Search marker whose photo is fetched on demand and shown as a square 156 by 156 thumbnail.
 * downloadImage either starts a background download when the photo file is absent, or shows the
 * thumbnail from the existing file. While a download runs, urlEncours holds its address and blocks
 * further downloads, and onPostExecute clears it. The background task writes the stream to the
 * photo file, records a content URI for it and builds the thumbnail into icon. icone returns that
 * thumbnail only while the file still exists, and detruire deletes the file and recycles the
 * thumbnail.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Repères du DataAvalanche
 *
 */
public class RepereDataAvl extends Rep_rech {
	final private static Logger logger = Logger.getLogger(RepereDataAvl.class);
	/**
	 * Non-null from the start of a download until its onPostExecute.
	 */
	String urlEncours = null ;
    /**
     * Cached thumbnail, written both on the UI thread and in the background task.
     */
    Bitmap icon = null ;

	RepereDataAvl() {}
    

	RepereDataAvl(Geo_coords point, String nom_repere, String sousTitre, String cat, boolean suivi) {
		super(point, nom_repere, sousTitre, cat,suivi);
	}

    void detruire() {
        if (poiData instanceof CD_Repere_file)
            ((CD_Repere_file)poiData).getPhotoFile().delete();
        if (icon != null) {
            icon.recycle();
        }
    }

    /**
     * Crops the centred square, then scales it to 156 by 156. A 400×300 image gives decalage 100,
     * so a 300×300 crop starts at x=50. A 300×400 image gives decalage -100, so the crop starts at
     * y=50. On any exception, such as a file that cannot be decoded, null is returned.
     */
    static Bitmap createVignette(String pathName) {
        Bitmap resultat = null;
        try {
            Bitmap source = BitmapFactory.decodeFile(pathName);

            // Le coté etant fixe, on decoupe l'image source en carre

            int decalage = source.getWidth() - source.getHeight();

            Bitmap cropBit = null;
            if (decalage > 0)
                cropBit = Bitmap.createBitmap(source,
                        decalage / 2, 0,
                        source.getHeight(), source.getHeight());
            else
                cropBit = Bitmap.createBitmap(source,
                        0, -decalage / 2,
                        source.getWidth(), source.getWidth());

            // createBitmap can hand back the source itself when the crop covers the whole image,
            // as for a square one, so the source is recycled only when it differs.
            if (cropBit != source)
                source.recycle();

            // Maintenant, on scale le découpage
            resultat = Bitmap.createScaledBitmap(cropBit,156,156,true);
            // The same rule applies when the crop is already 156 by 156.
            if (resultat != cropBit)
                cropBit.recycle();

        } catch (Exception e) {
            logger.trace("createVignette "+e.toString() +" "+ pathName);
        }
        return resultat;
    }

    void downloadImage(ImageView im)
    {
        File fPhoto = ((CD_Repere_file)poiData).getPhotoFile() ;
        if (! fPhoto.exists()) {
            RepereDataAvl.DownloadImageTask dit = new RepereDataAvl.DownloadImageTask(im);
            // A download starts only when none is pending and a photo address exists. Otherwise
            // the pending one is logged.
            if ((urlEncours == null) && (photo != null)) {
                urlEncours = photo.toString() ;
                dit.execute(photo.toString());
            } else
                logger.debug("récupération en cours : " + urlEncours);
        }
        else
            if (icon != null)
                 im.setImageBitmap(icon);
            else {
                // The thumbnail is decoded once and cached for later calls.
                im.setImageBitmap(icon = createVignette(fPhoto.getAbsolutePath()));
            }
    }
    
    /** Renvoie le bitmap de l'icone a afficher
     */
    @Override
    Bitmap icone(boolean special)
    {
        // on cherche une icône pour la photo
        if ( !special &&(photo != null) && (photo.toString().length() != 0)) {
            File fPhoto = ((CD_Repere_file)poiData).getPhotoFile() ;
            // The thumbnail is shown only when it is cached and its file still exists. Otherwise
            // the default bitmap is used.
            if ((photo != null) && (photo.toString().length() != 0) && (icon != null) && fPhoto.exists())
                return icon ;
            else
            return BitmapPool.bDataAvl ;
        }
        else {
            // A special request always gets bRep_rechFs, whatever the photo.
            if (special)
                return BitmapPool.bRep_rechFs;
            else
                return BitmapPool.bDataAvl ;
        }
    }

    public static void bitmapToFile(Bitmap bmp, String fichier) {

        try {
            FileOutputStream out = new FileOutputStream(fichier);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
        }

       }

	/**
	 * TAche de fond de téléchargement d'une image
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView vueImage ;

		public DownloadImageTask(ImageView bmImage) {
			this.vueImage = bmImage;
		}

		/**
		 * An address starting with "http:" loses those 5 characters and gets "https:" in front.
		 */
		protected Bitmap doInBackground(String... urls) {
			// passage en https des adresses http
			String urlString = urls[0].startsWith("http:") ? "https:" + urls[0].substring(5) : urls[0];
            Bitmap resultat = null;
            logger.verbose("AVALANCHE","photo background "+ urlString);
            {
				try {
					URL url = new URL(Serveurs.adresse(urlString));
					BufferedInputStream in = new BufferedInputStream(url.openStream(),
							1024);

					File fPhoto = ((CD_Repere_file)poiData).getPhotoFile() ;

					// If another path has already created the file, the existing file is used and
					// nothing is written.
					if (! fPhoto.exists()) {
                        fPhoto.createNewFile() ;
                        BufferedOutputStream out = new BufferedOutputStream(
                                new FileOutputStream(fPhoto),1024);

                        byte[] buffer = new byte[1024];
                        int bytesRead = -1;
                        try {
                            while ((bytesRead = in.read(buffer)) != -1) {
                                out.write(buffer, 0, bytesRead);
                            }
                        } catch (IOException e) {
                            // On a read failure the partial file is closed and deleted. The
                            // rethrow reaches the outer catch, so the result stays null.
                            out.close();
                            fPhoto.delete();
                            throw e;
                        }
                        in.close();
                        out.flush();
                        out.close();
                        // Publishes the saved file through a content URI with authority
                        // "com.telvarel".
                        setUriPhoto(FileProvider.getUriForFile(TelvarelApplication.getInstance(),
                                "com.telvarel",fPhoto)) ;
                    }
                    // The thumbnail is built from the file whether it was just written or already
                    // present.
                    resultat = RepereDataAvl.createVignette(((CD_Repere_file)poiData).getPhotoPathName()) ;
                    icon = resultat ;
                } catch (Exception e) {
					logger.debug("Pb chargement vignette : " + urlString + "\n"
							+ e.getMessage());
					e.printStackTrace();
				}
			}
			return resultat;
		}

		/**
		 * Runs on the UI thread and sets the view even when the result is null. Clearing
		 * urlEncours then allows a new download.
		 */
		protected void onPostExecute(Bitmap result) {

			vueImage.setImageBitmap(result);
			urlEncours = null ;
		}
	}

}
