package com.android.vivino.retrofit;

/** How much of a vintage's top-list rankings the backend embeds: a reference or the whole list. */
public enum TopListInclude {
    reference
}
