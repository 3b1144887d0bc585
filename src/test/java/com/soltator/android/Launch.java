package com.soltator.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.activities.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.auth.SignInActivity;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the backend stand-in on loopback, then the launcher under Robolectric
 * pointed at it; a new user signs in with Google on the sign-in screen it opens; then prints
 * what the launcher's screen shows.
 * Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @BeforeClass
    public static void startBackend() throws Exception {
        System.setProperty("soltator.backend.log", "true");
        System.out.println("=== backend stand-in at " + BackendServer.start().baseUrl);
    }

    @Test
    public void start() throws InterruptedException {
        CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (activity.isFinishing()) {
            // Signed out: the launcher opened the sign-in screen. The user taps "Sign in with
            // Google", and the Google stand-in's account picker answers with the account of
            // Ana Ortiz (user 1 of stubs/backend/data.json).
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            System.out.println("=== sign-in screen");
            print(signIn.getWindow().getDecorView(), "");
            signIn.findViewById(R.id.google_sign_in).performClick();
            shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("g-1", "ana@example.com", "Ana Ortiz", null, "id-token")));
            for (int i = 0; i < 1500 && !signIn.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            System.out.println("=== signed in as user " + CoreApplication.getCurrentUserId());
            activity = Robolectric.buildActivity(MainActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        }
        ShadowLooper.idleMainLooper();
        System.out.println("=== " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println(indent + "[tab] " + tabs.getTabAt(i).getText());
            }
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
