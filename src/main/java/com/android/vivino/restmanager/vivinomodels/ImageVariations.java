package com.android.vivino.restmanager.vivinomodels;

/** The sizes an image is served in, as URLs. */
public class ImageVariations {
    public String large;
    public String medium;
    public String label_large;
    public String label_medium;
    public String bottle_large;
}
