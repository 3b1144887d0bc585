package com.soltator.android.models;

import java.io.Serializable;

/** The market's editorial: texts and images of its cards and mixed cases. */
public class MarketEditorial implements Serializable {

    /** The article's top image at low and high resolution. */
    public static class Image implements Serializable {
        public String low_res;
        public String hi_res;
    }

    public long id;
    public String headline;
    public String subheader;
    public String intro;
    public String pitch;
    public String action_button;
    public Image image;
    public String card_background_image;
    public String card_foreground_image;
    public String case_background_image;
    public Long wine_style_id;
    public Float max_case_price;
    public Float min_bottle_price;
}
