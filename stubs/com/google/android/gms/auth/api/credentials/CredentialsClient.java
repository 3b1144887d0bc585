package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Play services' credential store of the device (Smart Lock). Credentials are kept
 * in memory for the application (a new application starts on an empty store); a credential
 * replaces the saved one of the same id and account type.
 */
public class CredentialsClient {

    /** Per application: the saved credentials, and whether auto sign-in was turned off. */
    private static final Map<Context, List<Credential>> SAVED = new WeakHashMap<>();
    private static final Map<Context, Boolean> AUTO_SIGN_IN_DISABLED = new WeakHashMap<>();

    private final Context context;

    CredentialsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> save(Credential credential) {
        synchronized (SAVED) {
            List<Credential> saved = saved();
            for (int i = saved.size() - 1; i >= 0; i--) {
                Credential old = saved.get(i);
                if (same(old.getId(), credential.getId()) && same(old.getAccountType(), credential.getAccountType())) {
                    saved.remove(i);
                }
            }
            saved.add(credential);
            AUTO_SIGN_IN_DISABLED.remove(context);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> disableAutoSignIn() {
        synchronized (SAVED) {
            AUTO_SIGN_IN_DISABLED.put(context, true);
        }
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

    /** The saved credentials that fit the request. */
    public List<Credential> saved(CredentialRequest request) {
        synchronized (SAVED) {
            List<Credential> fitting = new ArrayList<>();
            for (Credential credential : saved()) {
                if (request.matches(credential)) fitting.add(credential);
            }
            return fitting;
        }
    }

    /** Whether a single fitting credential is handed over without asking the user. */
    public boolean autoSignIn() {
        synchronized (SAVED) {
            return !AUTO_SIGN_IN_DISABLED.containsKey(context);
        }
    }

    /** The pending intent of the picker screen offering the saved credentials given. */
    public PendingIntent getPickerIntent(List<Credential> credentials) {
        Intent intent = new Intent("com.google.android.gms.auth.api.credentials.PICKER")
                .setPackage(context.getPackageName())
                .putParcelableArrayListExtra("com.google.android.gms.credentials.Credentials", new ArrayList<>(credentials));
        return PendingIntent.getActivity(context, 2001, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private List<Credential> saved() {
        return SAVED.computeIfAbsent(context, c -> new ArrayList<>());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
