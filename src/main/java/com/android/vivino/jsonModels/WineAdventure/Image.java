package com.android.vivino.jsonModels.WineAdventure;

import android.net.Uri;

/** An adventure's images; badge and card are parsed on the device from the adventure's links. */
public class Image implements java.io.Serializable {
    public String large_background;
    public transient Uri badge;
    public transient Uri card;
}
