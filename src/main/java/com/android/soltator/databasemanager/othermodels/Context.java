package com.android.soltator.databasemanager.othermodels;

import java.io.Serializable;

/** Context of a feed activity (the style level it is about); stored as JSON. */
public class Context implements Serializable {

    public Parameters parameters;

    /** Ids the activity refers to; 0 when absent. */
    public static class Parameters implements Serializable {
        public long level_id;
        public long style_id;
    }
}
