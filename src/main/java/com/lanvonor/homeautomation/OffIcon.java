package com.lanvonor.homeautomation;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a switch's "off" picture; SwitchDraggableAdapter sets the picture and its visibility.
 */
public class OffIcon extends ImageView {

    /**
     * Only a code constructor, so it cannot be inflated from layout XML.
     */
    public OffIcon(Context context) {
        super(context);
    }
}
