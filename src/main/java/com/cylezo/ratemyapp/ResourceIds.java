package com.cylezo.ratemyapp;

/**
 * ResourceIds
 *
 * Stores resource identifiers used in the library.
 */

public final class ResourceIds {

    /**
     * StringIds
     *
     * Wrapper class for customisable string identifiers.
     */
    public static final class StringIds {

        /**
         * rating_message
         *
         * Default message - substitutes %s with app name, if passed.
         */
        public static final int rating_message = 0x7f060046;
    }

    /**
     * LayoutIds
     *
     * Wrapper class for layout identifiers.
     */
    public static final class LayoutIds {

        /**
         * rate_my_app_view
         *
         * Layout, for reference: res/layout/rate_my_app_view.xml.
         */
        public static final int rate_my_app_view = 0x7f04002f;
    }

    /**
     * ViewIds
     *
     * Wrapper class for id fields.
     */
    public static final class ViewIds {

        /**
         * rating_bar
         *
         * Wrapper view to show/hide RateMyAppView.
         */
        public static final int rating_bar = 0x7f0b0090;

        /**
         * rating_dismissal
         *
         * View that dismisses the bar permanently.
         */
        public static final int rating_dismissal = 0x7f0b0092;

        /**
         * rating_message
         *
         * Text view with the rating prompt.
         */
        public static final int rating_message = 0x7f0b0091;
    }
}
