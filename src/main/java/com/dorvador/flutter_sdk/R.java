package com.dorvador.flutter_sdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static int bodyTextView = 2131361891;
        public static int choiceImageview = 2131361915;
        public static int ctaButton = 2131361926;
        public static int iconLogoImageView = 2131362036;
        public static int infoTextView = 2131362047;
        public static int main = 2131362065;
        public static int mediaView = 2131362068;
        public static int ratingBar = 2131362113;
        public static int textLayout = 2131362199;
        public static int titleTextView = 2131362206;

        private id() {
        }
    }

    public static final class layout {
        public static int native_ad_skeleton_container = 2131558451;

        private layout() {
        }
    }
}
