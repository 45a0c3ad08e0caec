package com.draronex.customerapp;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static int black          = 2131099681;
        public static int white          = 2131100468;
        public static int surface_light  = 2131100444;
        public static int brand_red      = 2131099682;
        public static int brand_red_dark = 2131099683;
        public static int gold           = 2131099768;
        public static int logo_grey      = 2131099771;
        public static int orange_dark    = 2131100428;
        public static int orange_primary = 2131100429;
        public static int navy_medium    = 2131100424;
        public static int navy_dark      = 2131100423;
        public static int error_red      = 2131099757;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground     = 2131230970;
        public static int ic_splash_logo             = 2131230986;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher       = 2131689472;
        public static int ic_launcher_round = 2131689473;
    }

    public static final class style {
        private style() {}
        public static int Theme_DraroNex        = 2131952291;
        public static int Theme_DraroNex_Splash = 2131952292;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2132082688;
    }

    public static final class string {
        private string() {}

        public static int app_name                    = 2131886112;
        public static int tagline                     = 2131886457;
        public static int google_api_key              = 2131886247;
        public static int google_storage_bucket       = 2131886250;
        public static int gcm_defaultSenderId         = 2131886246;
        public static int google_app_id              = 2131886248;
        public static int google_crash_reporting_api_key = 2131886249;
        public static int project_id                  = 2131886435;

        public static int onboard_1_title = 2131886425;
        public static int onboard_1_desc  = 2131886424;
        public static int onboard_2_title = 2131886427;
        public static int onboard_2_desc  = 2131886426;
        public static int onboard_3_title = 2131886429;
        public static int onboard_3_desc  = 2131886428;
    }
}
