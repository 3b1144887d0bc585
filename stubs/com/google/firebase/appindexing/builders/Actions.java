package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

/** Stand-in for Firebase App Indexing's Actions builders. */
public final class Actions {

    private Actions() {
    }

    /** A view action on the page with this title and URL. */
    public static Action newView(String name, String url) {
        return new Action("ViewAction", name, url);
    }
}
