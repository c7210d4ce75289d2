/*
 * Custom RelativeLayout that inflates the rate_my_app_view layout into itself from every
 * constructor, so it works when built in code or from XML.
 */
package com.cylezo.ratemyapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RateMyAppView extends RelativeLayout {

    public RateMyAppView(Context context) {
        super(context);
        inflateLayout();
    }

    public RateMyAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public RateMyAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    private void inflateLayout() {
        // With this as root, the layout's views are attached as children here.
        inflate(getContext(), ResourceIds.LayoutIds.rate_my_app_view, this);
    }
}
