package com.android.vivino.jsonModels;

import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.soltator.databasemanager.othermodels.ActivityVerb;
import com.android.soltator.databasemanager.othermodels.Context;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.google.gson.JsonElement;

import app.api.ApiProvider;

/**
 * An activity: a user (subject) did something (verb) to an object of a type. The object comes as
 * JSON and is read by its type; rows made on the device set their object directly.
 */
public class ActivityItem extends ActivityItemBase {
    public long id;
    public long subject_id;
    public ActivityVerb verb;
    public Context context;
    public JsonElement object;
    /** When the activity happened. */
    public java.util.Date occurred_at;
    /** The subject user, as the backend embeds it; stored with the activity. */
    public UserBackend subject;
    private transient Object value;

    /** A user_vintage object as a UserVintageBackend; otherwise the object set on the device. */
    public Object getObject() {
        if (value == null && object != null && object_type == ActivityObjectType.user_vintage) {
            value = ApiProvider.gson.fromJson(object, UserVintageBackend.class);
        }
        return value;
    }

    public void setObject(Object value) {
        this.value = value;
    }
}
