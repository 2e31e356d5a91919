// Stand-in for the image picker's resource class: only the theme id the app hands to theme().
package com.zhihu.matisse;

public final class R {
    public static final class style {
        public static final int Matisse_Dracula = android.R.style.Theme_Black_NoTitleBar;
    }
}
