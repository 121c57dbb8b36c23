/*
 * Supplies the 3D cursor position in projected Mercator coordinates: the map's screen-centre point
 * shifted by the 3D camera's cursor translation, so a Cont_3D instance must exist. It offers no
 * texture bitmap.
 */
package com.telvarel;

import android.graphics.Bitmap;

public class ModeleCurseur3D  implements IModele3D{
	private static final Logger logger = Logger.getLogger(ModeleCurseur3D.class);
	
	@Override
	public XY_proj getPositionMercator(){
		XY_proj xy_centre_ecran = Cont_ign.getInstance().xy_centre_ecran();
		Cont_3D  con3D=Cont_3D.getInstance();
		logger.debug(String.format("%f %f %f %f \n",xy_centre_ecran.getX(),xy_centre_ecran.getY(),con3D.camera.getTranslateCurseurXMercator(),con3D.camera.getTranslateCurseurYMercator()));
		return new XY_proj(xy_centre_ecran.getX()+con3D.camera.getTranslateCurseurXMercator(),xy_centre_ecran.getY()+con3D.camera.getTranslateCurseurYMercator());
		}
	
	@Override
	public Bitmap getTextureBitmap(){
			 return null;
			
		}
}
