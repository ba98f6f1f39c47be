package com.syvevia.robominer;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int ic_background_color = 0x7f050044;
        public static int ic_launcher_background = 0x7f050045;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e001c;
        public static int default_web_client_id = 0x7f0e0037;
        public static int gcm_defaultSenderId = 0x7f0e003b;
        public static int google_api_key = 0x7f0e003c;
        public static int google_app_id = 0x7f0e003d;
        public static int google_crash_reporting_api_key = 0x7f0e003e;
        public static int google_storage_bucket = 0x7f0e003f;
        public static int project_id = 0x7f0e004e;
    }

    public static final class style {
        private style() {}
        public static int GdxTheme = 0x7f0f00a1;
    }
}
