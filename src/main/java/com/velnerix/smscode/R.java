package com.velnerix.smscode;

/** 
 * Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {

    public static final class style {

        public static final int AppBaseTheme = 0x7f070000;

        public static final int AppTheme = 0x7f070001;
    }
    
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }
}
