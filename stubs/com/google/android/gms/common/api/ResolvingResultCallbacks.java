package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Play services' result callback that starts a failure's resolution screen when it
 * has one and reports the other failures.
 */
public abstract class ResolvingResultCallbacks<R extends Result> implements ResultCallback<R> {

    private final Activity activity;
    private final int requestCode;

    /**
     * Unlike Play services, a null activity is accepted here, and resolvable failures then go to
     * onUnresolvableFailure.
     */
    protected ResolvingResultCallbacks(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onResult(R result) {
        Status status = result.getStatus();
        if (status.isSuccess()) {
            onSuccess(result);
        } else if (status.hasResolution() && activity != null) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException e) {
                onUnresolvableFailure(new Status(CommonStatusCodes.INTERNAL_ERROR));
            }
        } else {
            onUnresolvableFailure(status);
        }
    }

    public abstract void onSuccess(R result);

    public abstract void onUnresolvableFailure(Status status);
}
