package com.mitabex.rtc;

public final class R {
    private R()
    {

    }

    public static final class drawable {
        private drawable(){}

        /** Drawable resource ID: R.drawable.pencil */
        public static int pencil = 0x7f0700f5;

        /** Drawable resource ID: R.drawable.plus */
        public static int plus = 0x7f0700f6;

        /** Drawable resource ID: R.drawable.select */
        public static int select = 0x7f0700f7;

        /** Drawable resource ID: R.drawable.text */
        public static int text = 0x7f07010a;

        /** Drawable resource ID: R.drawable.laser */
        public static int laser = 0x7f0700e4;

        /** Drawable resource ID: R.drawable.move */
        public static int move = 0x7f0700e5;

        /** Drawable resource ID: R.drawable.eraser */
        public static int eraser = 0x7f0700d4;

        /** Drawable resource ID: R.drawable.cursor */
        public static int cursor = 0x7f07005e;
    }
}
