/*
 * Draws a colour picker on a canvas scaled by the screen density: eight palette slots, a hue bar,
 * a 256 by 256 square of shades for the chosen hue, and buttons for a custom colour, the default
 * track colour and palette export. Touches set mCurrentHue, which updateMainColors turns into the
 * square's colours, and pick mCurrentColor from that square or from a palette slot. The custom
 * button writes that colour into the current slot and saves the palette. The button areas report
 * to the OnColorChangedListener, which must be set with setColorListener before they are touched.
 */
package com.telvarel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.tracks.details.TrackColor;

@Deprecated
public class ColorPickerView extends View {
	
	private final static Logger logger = Logger.getLogger(ColorPickerView.class);
	
	private Paint mPaint;
	private float mCurrentHue = 0;
	private int mCurrentX = 0;
    private int mCurrentY = 0;
    private int mCurrentColor;
    private int mDefaultColor;
    /**
     * Six segments of 43 steps each (0 to 252 by 6) fill all 258 entries.
     */
    private final int[] mHueBarColors = new int[258];
    /**
     * 256 rows by 256 columns, indexed row*256 + column.
     */
    private int[] mMainColors = new int[65536];
    private float[] hsv = new float[3];
    private OnColorChangedListener mListener;
    private final int MARGE_X = 5;
    private final int PALETTE_Y = 3;
    private final int HUE_Y = 42;
    private final int HUE_H = 40;
    private final int COULEURS_Y = 87;
    private final int COULEURS_H = 256;
    /**
     * Top of the button row, 348 units down.
     */
    private final int BOUTONS_Y = 87+256+5;
	private PaletteCouleur paletteCouleur;
	private int slotCouleurCour;
	
	/**
	 * Set once export is requested, so later touches on the export area do nothing until init runs
	 * again.
	 */
	private boolean exportPaletteEnCours;
	
	public interface OnColorChangedListener {
	    void colorChanged(String key, int slot);
		void exporterPaletteCouleur();
	}

	public ColorPickerView(Context context) {
		super(context);
		paletteCouleur = ModeleCartes.getInstance().getPaletteCouleur();
		slotCouleurCour = 0;
		mDefaultColor = TrackColor.getUserTrackColor().getColorInt();
		init();
	}

	public ColorPickerView(Context context, AttributeSet attrs) { 
		super(context, attrs);  
		paletteCouleur = ModeleCartes.getInstance().getPaletteCouleur();
		slotCouleurCour = 0;
		mDefaultColor = TrackColor.getUserTrackColor().getColorInt();
		init();
	}
	
	void setColorListener(OnColorChangedListener colorchangedlisener)
	{
		mListener = colorchangedlisener;
	}

	void setCodeColor(int codecolor)
	{
		// The code goes through paletteCouleur.controleCode before becoming the current slot, and
		// init then reloads hue and colour from that slot.
		slotCouleurCour = paletteCouleur.controleCode(codecolor);
		init();
	}
	
    void init() {        
        Color.colorToHSV(paletteCouleur.getColor(slotCouleurCour), hsv);
        mCurrentHue = hsv[0];
        updateMainColors();
        exportPaletteEnCours=false;

        mCurrentColor = paletteCouleur.getColor(slotCouleurCour);
        
        int index = 0;
        // The segments run red to magenta, magenta to blue, blue to cyan, cyan to green, green to
        // yellow and yellow back to red.
        for (float i=0; i<256; i+=6) {
            mHueBarColors[index] = Color.rgb(255, 0, (int)i);
            index++;
        }
        for (float i=0; i<256; i+=6) {
            mHueBarColors[index]= Color.rgb(255-(int)i, 0, 255);
            index++;
        }
        for (float i=0; i<256; i+=6) {
            mHueBarColors[index]= Color.rgb(0, (int)i, 255);
            index++;
        }
        for (float i=0; i<256; i+=6) {
            mHueBarColors[index]= Color.rgb(0, 255, 255-(int)i);
            index++;
        }
        for (float i=0; i<256; i+=6) {
            mHueBarColors[index]= Color.rgb((int)i, 255, 0);
            index++;
        }
        for (float i=0; i<256; i+=6) {
            mHueBarColors[index]= Color.rgb(255, 255-(int)i, 0);
            index++;
        }

        mPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setTextSize(12);

    }
    
    private int getCurrentMainColor() {
        // Hue 0 to 360 maps onto bar index 255 down to 0. Hue 0 gives 255, in the sixth segment
        // (from index 215) at step 40, so i is 240 and the colour is rgb(255, 15, 0).
        int translatedHue = 255-(int)(mCurrentHue * 255 / 360);
        int index = 0;
        for (float i=0; i<256; i+=6, index++) {
            if (index == translatedHue)
                return Color.rgb(255, 0, (int)i);
        }
        for (float i=0; i<256; i+=6, index++) {
            if (index == translatedHue)
                return Color.rgb(255-(int)i, 0, 255);
        }
        for (float i=0; i<256; i+=6, index++) {
            if (index == translatedHue)
                return Color.rgb(0, (int)i, 255);
        }
        for (float i=0; i<256; i+=6, index++) {
            if (index == translatedHue)
                return Color.rgb(0, 255, 255-(int)i);
        }
        for (float i=0; i<256; i+=6, index++) {
            if (index == translatedHue)
                return Color.rgb((int)i, 255, 0);
        }
        for (float i=0; i<256; i+=6, index++) {
            if (index == translatedHue)
                return Color.rgb(255, 255-(int)i, 0);
        }
        // Returned when no bar index matches, as with a hue outside 0 to 360.
        return Color.RED;
    }
    
    private void updateMainColors() {
        int mainColor = getCurrentMainColor();
        int index = 0;
        int[] topColors = new int[256];
        for (int j=0; j<256; j++) {
            for (int i=0; i<256; i++, index++) {
                // gets the gradient of white for the given hue. Hue is the choosen color in the hue bar.
                if (j == 0) {
                    // Row 0 runs from white at column 0 to the hue colour at column 255; for pure
                    // red, column 128 gives rgb(255, 127, 127).
                    mMainColors[index] = Color.rgb(
                            255 - (255 - Color.red(mainColor)) * i / 255,
                            255 - (255 - Color.green(mainColor)) * i / 255,
                            255 - (255 - Color.blue(mainColor)) * i / 255);
                    topColors[i] = mMainColors[index];
                }
                // The darker the color, the lower the saturation. The darkest
                // colors are black. 
                else {
                    // Each lower row scales row 0 by (255 - j)/255, so row 255 is black.
                    mMainColors[index] = Color.rgb(
                            (255-j) *  Color.red(topColors[i])  / 255,
                            (255-j) * Color.green(topColors[i]) / 255, 
                            (255-j) *  Color.blue(topColors[i])  / 255);
                }
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// All coordinates below are in unscaled units; onTouchEvent divides by the same density to
    	// match them.
    	canvas.scale(ModeleCartes.getInstance().getDensity(),ModeleCartes.getInstance().getDensity());
    	
        // draw the hue bar
        int translatedHue = 255-(int)(mCurrentHue * 255 / 360);
        for (int i=0; i<256; i++) {
            // The column matching the current hue is drawn black and wider as the marker.
            if (translatedHue == i) {
                mPaint.setColor(Color.BLACK);
                mPaint.setStrokeWidth(3);
            }
            else  {
                mPaint.setColor(mHueBarColors[i]);
                mPaint.setStrokeWidth(1);
            }
    		canvas.drawLine(i+MARGE_X, HUE_Y, i+MARGE_X, HUE_Y+HUE_H, mPaint);
    	}
        
        // draw the main rectangle
		for (int i=0; i<256; i++) {
	    	// Only row 0 of mMainColors is read here; each column is painted as a gradient from it
	    	// down to black.
	    	int[] mainColors = {mMainColors[i],Color.BLACK};
	    	LinearGradient linearGradient= new LinearGradient(0.f, (float)COULEURS_Y, 0.f, COULEURS_Y+(float)COULEURS_H, mainColors,null,Shader.TileMode.REPEAT);
	    	mPaint.setShader(linearGradient) ;	 		
	    	canvas.drawLine(i+MARGE_X, COULEURS_Y, i+MARGE_X, COULEURS_Y+COULEURS_H, mPaint);
    	}
        mPaint.setShader(null) ;	

		// Draw a circle at the selected position.
        if (mCurrentX != 0 && mCurrentY != 0) {
            mPaint.setStyle(Style.STROKE);
            mPaint.setColor(Color.BLACK);
            canvas.drawCircle(mCurrentX, mCurrentY, 10, mPaint);
        }
        
        // Draw the color palette
        for (int slot = 1 ; slot <= 8 ; slot++)
        {
	        mPaint.setStyle(Style.FILL);
	        mPaint.setColor(paletteCouleur.getColor(slot));
	
	        // Slots are 32 units apart and 22 wide, starting at x 5.
	        canvas.drawRect(MARGE_X+32*(slot-1), PALETTE_Y, 27+32*(slot-1), 33,mPaint);
	    
	        if (slot == slotCouleurCour)
	        {
	            mPaint.setStyle(Style.STROKE);
	            mPaint.setColor(Color.WHITE);
	            canvas.drawRect(3+32*(slot-1), PALETTE_Y-2, 29+32*(slot-1), 31, mPaint);
	        }
        }
       
        // Draw the specific colors
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mCurrentColor);
        canvas.drawRect(5, BOUTONS_Y, 133, BOUTONS_Y+40, mPaint);
        // A channel sum under 384 counts as dark and gets white text.
        if ((Color.red(mCurrentColor)+Color.green(mCurrentColor)+Color.blue(mCurrentColor))<256*3/2)
            mPaint.setColor(Color.WHITE);
        else
            mPaint.setColor(Color.BLACK);
        canvas.drawText("Custom", 74, BOUTONS_Y+24, mPaint);
        
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mDefaultColor);
        canvas.drawRect(133, BOUTONS_Y, 261, BOUTONS_Y+40, mPaint);
        if ((Color.red(mDefaultColor)+Color.green(mDefaultColor)+Color.blue(mDefaultColor))<256*3/2)
            mPaint.setColor(Color.WHITE);
        else
            mPaint.setColor(Color.BLACK);
        canvas.drawText("default", 202, BOUTONS_Y+24, mPaint);


		mPaint.setColor(Color.WHITE);
		mPaint.setUnderlineText(true);
		canvas.drawText("Exporter la palette de couleur", 100, BOUTONS_Y+70, mPaint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width of 266 units fits the 256-wide bar and square with margins; height is 348 + 86 =
        // 434 units, scaled by density.
        setMeasuredDimension((int)(266*ModeleCartes.getInstance().getDensity()), (int)((BOUTONS_Y+86)*ModeleCartes.getInstance().getDensity()));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Other actions are consumed without effect.
    	if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) return true;

		float x=event.getX()/ModeleCartes.getInstance().getDensity();
		float y=event.getY()/ModeleCartes.getInstance().getDensity();
		logger.debug("ColorPicker "+event.getX()+" "+event.getY()+" "+x+" "+y);
        // On HUE bar
        if (x > MARGE_X && x < 256+MARGE_X && y > HUE_Y && y < HUE_Y+HUE_H) {
            // Inverse of the bar mapping: x 5 gives hue 360, x 260 gives 0.
            mCurrentHue = (255-(x-5)) * 360 / 255;
            updateMainColors();
            invalidate();
        }

        // On color rectangle
        if (x > MARGE_X && x < 256+MARGE_X && y > COULEURS_Y && y < COULEURS_Y+COULEURS_H) {
            mCurrentX = (int) x;
            mCurrentY = (int) y;
            // For a touch at x 69, y 100 the index is 12*256 + 64 = 3136.
            int index = (mCurrentY-88)*256+(mCurrentX-5);
            if (index > 0 && index < mMainColors.length) {
                mCurrentColor = mMainColors[index];
                invalidate();
            }
        }

		// On Color Palette
        if (y > PALETTE_Y && y < PALETTE_Y+30) 
		{
            // x 70 gives slot 3.
            slotCouleurCour = (int) x / 32 +1;
            slotCouleurCour = paletteCouleur.controleCode(slotCouleurCour);
            mCurrentColor = paletteCouleur.getColor(slotCouleurCour);
            Color.colorToHSV(paletteCouleur.getColor(slotCouleurCour), hsv);
            mCurrentHue = hsv[0];
            updateMainColors();
            invalidate();
        }

		// On custom button
        if (x > MARGE_X && x < MARGE_X+128 && y > BOUTONS_Y && y < BOUTONS_Y + 40) 
		{
			// The colour is stored, reported with an empty key, saved, and the custom marker
			// bitmap is rebuilt from the palette.
			paletteCouleur.setColor(slotCouleurCour, mCurrentColor);
			mListener.colorChanged("", slotCouleurCour); //always empty
			paletteCouleur.saveToFile();
            BitmapPool.majBitmapRepereCustom(ModeleCartes.getInstance().getPaletteCouleur(), SettingsRepository.get(IntSetting.USER_POI_COLOR));
			logger.debug("Nouvelle couleur "+slotCouleurCour);
		}
		
        // on default button
        if (x > MARGE_X+128 && x < MARGE_X+256 && y > BOUTONS_Y && y < BOUTONS_Y + 40)
		{
			mListener.colorChanged("", 0);
			logger.debug("couleur defaut ");
		}

		// On export button
        if (!exportPaletteEnCours && y > BOUTONS_Y + 40 && y < BOUTONS_Y + 80)
		{
			exportPaletteEnCours=true;
			mListener.exporterPaletteCouleur();
		}


        return true;
    }
    
}
