/*
 * Each field holds one size of a single image as a Uri and stays null when the JSON lacks that
 * size.
 */
package com.android.vivino.restmanager.vivinomodels;

import android.net.Uri;

/** The sizes an image is served in. */
public class ImageVariations {
    public Uri large;
    public Uri medium;
    public Uri medium_square;
    public Uri small_square;
    public Uri label_large;
    public Uri label_medium;
    public Uri bottle_large;
    public Uri bottle_medium;
    public Uri bottle_small;
}
