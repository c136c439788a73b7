package com.sf;

public final class R {

    private R() {
    }

    public static final class style {
        public static final int LiveActivityStyle = 2131624084;

        private style() {
        }
    }

}
