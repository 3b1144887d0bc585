package com.google.firebase.appindexing;

/** Stand-in for Firebase App Indexing's Action: a user action on a titled page. */
public class Action {
    public final String type;
    public final String name;
    public final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }
}
