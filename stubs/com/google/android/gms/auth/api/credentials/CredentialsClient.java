package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' credential store of the device (Smart Lock). Credentials are kept
 * in memory for the process; a credential replaces the saved one of the same id and account type.
 */
public class CredentialsClient {

    private static final List<Credential> SAVED = new ArrayList<>();
    private static boolean autoSignInDisabled;

    private final Context context;

    CredentialsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> save(Credential credential) {
        store(credential);
        return Tasks.forResult(null);
    }

    public Task<Void> disableAutoSignIn() {
        disableAutoSignInNow();
        return Tasks.forResult(null);
    }

    /** The pending intent of the hint picker screen for {@code request}. */
    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent intent = new Intent("com.google.android.gms.auth.api.credentials.PICKER")
                .setPackage(context.getPackageName())
                .putExtra("com.google.android.gms.credentials.AccountTypes", request.accountTypes)
                .putExtra("com.google.android.gms.credentials.EmailSupported", request.emailAddressIdentifierSupported);
        return PendingIntent.getActivity(context, 2000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static synchronized void store(Credential credential) {
        for (int i = SAVED.size() - 1; i >= 0; i--) {
            Credential old = SAVED.get(i);
            if (same(old.getId(), credential.getId()) && same(old.getAccountType(), credential.getAccountType())) {
                SAVED.remove(i);
            }
        }
        SAVED.add(credential);
        autoSignInDisabled = false;
    }

    static synchronized void disableAutoSignInNow() {
        autoSignInDisabled = true;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
