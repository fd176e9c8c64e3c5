package com.zenmevan.wolongyin2.resources;

public final class R {

    private R() {
    }

    public static final class layout {

        private layout() {
        }

        public static final int activity_video_splash_view = 0x7f0a001c;
        public static final int activity_webview = 0x7f0a001d;
    }

    public static final class id {

        private id() {
        }

        public static final int btn_skip = 0x7f070041;
        public static final int videoSplashView = 0x7f0700a5;
        public static final int webView = 0x7f0700a6;
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 0x7f0c0029;
        public static final int btn_skip_label = 0x7f0c002a;
    }

}
