/*
 * Image button that draws a capitalised text label over its icon, greys the icon when disabled,
 * shows a flash image while pressed and runs an action on a single tap. Every touch event goes
 * first to a GestureDetector that calls back into this class. onSingleTapUp then checks the
 * enabled state and the optional condition before it runs the action or shows the condition's
 * message. setEnabled(true) restores the bitmap kept in bmap, so a new icon must come through
 * changeImageBitmap to survive a disable and enable cycle.
 */
package com.telvarel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

public class BoutonTelvarel extends AppCompatImageButton implements GestureDetector.OnGestureListener {
    
    private static final Logger logger = Logger.getLogger(BoutonTelvarel.class);

    /**
     * Shared by every instance and refilled from the window's display on each draw; only its
     * density is read.
     */
    private static DisplayMetrics ecran = new DisplayMetrics();
    /**
     * Drawable that was on screen when the finger went down, put back on ACTION_UP.
     */
    Drawable defaultImage;
    /**
     * Icon for the enabled state, taken in init or changeImageBitmap and restored by
     * setEnabled(true).
     */
    private Bitmap bmap;
    protected GestureDetector gestureScanner ;
    private ConditionBoutonTelvarel condition;
    private ActionBoutonTelvarel action;
    private String label;
    private String urlDoc;
    private int labelColorEnabled;
    /**
     * Besides colouring the label, this value is the per-pixel AND mask in calculerBitmapDisable.
     */
    private int labelColorDisabled;

    private Context myContext;

    // Needed for the view to be inflatable:
    public BoutonTelvarel(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
        init();
    }

    public BoutonTelvarel(Context context) {
        super(context);
        myContext = context;
        init();
    }

	void changeImageBitmap(Bitmap bitmap) {
		bmap = bitmap;
		setImageBitmap(bitmap);
	}
	
	// Light pixels are masked with the disabled colour to grey out the icon
	void calculerBitmapDisable() {
        // A mutable ARGB_8888 copy is needed because setPixels only works on a mutable bitmap, and
        // the copy leaves bmap untouched; the current drawable must be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) super.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels[] = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for(int i = 0; i < pixels.length; i++) {
            // The test compares the packed 24-bit RGB value, so the red byte decides most cases:
            // 0x7FFFFF is kept and 0x800000 is masked, e.g. 0xFFC0C0C0 becomes 0xFFC0C0C0 &
            // labelColorDisabled, so no channel ends brighter than the disabled colour.
            if((pixels[i] & 0x00FFFFFF) >= 0x808080) {
                pixels[i] = pixels[i] & labelColorDisabled;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    	setImageBitmap(bitmap);
    }

    void setLabel(String string) {
        label = string;
    }

    void setAction(ActionBoutonTelvarel action) {
        this.action = action;
        condition=null;
    }

    void setHelp(String urlDoc) {
    }
    
    void setAction(ActionBoutonTelvarel action, String urldoc) {
        this.action = action;
        this.condition=null;
    }
    
    @Override
    public void setEnabled(boolean flag)
    {
        // Disabling greys whatever drawable is current at that moment, while enabling goes back to
        // bmap rather than undoing the mask.
        super.setEnabled(flag);
    	if(flag == false) {
    		calculerBitmapDisable();
    	} else {
    		setImageBitmap(bmap);
    	}
    }
    
    void init() {
        try {
            // Fails when there is no drawable yet or it is not a BitmapDrawable, and bmap then
            // stays null until changeImageBitmap sets it.
            bmap = ((BitmapDrawable) super.getDrawable()).getBitmap();
        } catch (Exception e) {
            bmap = null;
        }
        gestureScanner = new GestureDetector(this.getContext(), this);
        condition = null;
        labelColorEnabled = ContextCompat.getColor(this.getContext(),R.color.gray_20);
        labelColorDisabled = ContextCompat.getColor(this.getContext(),R.color.gray_60);
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent me) {

        // The detector runs before the switch, so on ACTION_UP the tap callback fires before the
        // saved image is put back.
        gestureScanner.onTouchEvent(me);

        switch(me.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                setImageDrawable(defaultImage);
                break;
            case MotionEvent.ACTION_DOWN:
                // Saved whether or not the button is enabled, so a greyed image is restored too;
                // the flash image only appears when enabled.
                defaultImage = this.getDrawable();
                if(this.isEnabled()) {
                    setImageResource(R.drawable.flash_bi);
                }
                break;
        }
        // Every event is consumed and super.onTouchEvent is not called, so the action runs only
        // through onSingleTapUp.
        return(true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        logger.debug("onSingleTapUp action");
        if (action != null) {
            if (this.isEnabled()) {

                // A null condition means no precondition; an invalid one shows its message and
                // urlDoc in the activity's alert box instead of running the action.
                if (condition == null) {
                    action.exec();

                } else {
                    if (condition.isValide()) {
                        action.exec();
                    } else {
                    	TelvarelActivity.telvarelActivity.alertBox.showMessage(condition.message,
                            urlDoc);
                    }
                }
            }
        }
        return (true);
    }

    @Override
    public void onDraw (Canvas canvas) {
        canvas.save();
    	Paint p = new Paint();
        if (this.isEnabled()){
            p.setColor(labelColorEnabled);
        } else {
            p.setColor(labelColorDisabled);

        }
        // The image is drawn before the scale below, so only the label is affected by it.
        super.onDraw(canvas);

        p.setTextAlign(Paint.Align.CENTER);
        ((Activity)myContext).getWindowManager().getDefaultDisplay().getMetrics(ecran);
        // Scaling by density lets the label coordinates be in dp: with a width of 192 px and
        // density 2, x = 192 / 4 = 48 dp maps back to 96 px, the centre, and the baseline 47 dp
        // lands at 94 px.
        canvas.scale(ecran.density, ecran.density);
    	if(label != null) {
    		String texte = label;
    	    canvas.drawText(capitalize(texte), this.getWidth() / (2 * ecran.density), 47, p);
    	}
        // Undoes the scale so later drawing on this canvas is back in pixels.
        canvas.restore();
    }

    /**
     * "ROUTE" becomes "Route"; strings of length 0 or 1 come back unchanged, so "a" stays
     * lowercase.
     */
    private String capitalize(final String line) {
        return line.length() > 1 ? line.substring(0, 1).toUpperCase()
                + line.substring(1).toLowerCase() : line;
    }

}
