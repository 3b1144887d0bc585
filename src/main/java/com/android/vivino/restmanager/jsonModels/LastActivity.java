package com.android.vivino.restmanager.jsonModels;

import java.util.Date;

/** When a user was last active. */
public class LastActivity {
    public Date occurred_at;
}
