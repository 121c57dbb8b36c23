/*
 * Expandable list whose height each measure pass limits to 800 dp; a root list with an expanded
 * group is then set to exactly that cap.
 */
package com.telvarel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Pour reduire la hauteur de la liste des styles:
 * si root et dépliée, la hauteur est limitée à 800 dp.
 */
class CustomExpandableListView extends ExpandableListView
{

    private final static Logger logger = Logger.getLogger(CustomExpandableListView.class);
    private boolean root;

    public CustomExpandableListView(Context context, boolean root)
    {
        super(context);
        this.root=root;
    }

    /**
     * Built this way, root stays false, so the height is capped but never forced to the cap.
     */
    public CustomExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        logger.debug("onLayout "+changed+" "+l+" "+t+" "+r+" "+b+" "+this.hashCode());
    }

    /**
     * Checks group positions from 0 up to the number of child views currently attached, and stops
     * at the first expanded one.
     */
    boolean isExpanded() {
        int count = this.getChildCount();
        boolean expanded = false;

        for (int i=0; i < count; i++) {
            if (isGroupExpanded(i)) {
                expanded = true;
                break;
            }
        }
        return expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // 800 dp in pixels, e.g. 1600 with a density of 2.
        int hd = (int) ( 800 * ModeleCartes.getInstance().getDensity());
        int hms = MeasureSpec.makeMeasureSpec(hd, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, hms);
        if (root && isExpanded()) {
            setMeasuredDimension(widthMeasureSpec, hms);
            logger.debug("onMeasure " + widthMeasureSpec + " " + hms + " "
                    + ModeleCartes.getInstance().getHeightPixels() / 10 * 6);
        }
    }

}
