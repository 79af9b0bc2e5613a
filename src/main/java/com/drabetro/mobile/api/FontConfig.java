package com.drabetro.mobile.api;

/**
 * The article text sizes offered in the settings: row i is FONT_NAMES[i] drawn at FONT_SIZES[i] sp.
 */
public class FontConfig {
    public static final String[] FONT_NAMES = {"小号字体", "中号字体", "大号字体", "超大号字体"};
    /**
     * Must keep the same length and order as FONT_NAMES.
     */
    public static final int[] FONT_SIZES = {14, 16, 18, 20};
}
