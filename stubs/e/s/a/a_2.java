package e.s.a;

import android.content.Context;

/**
 * Stand-in for the context wrapper, known only by this obfuscated name, that activities attach
 * their base context through. It returns the context unchanged.
 */
public class a_2 {

    public static Context a(Context base) {
        return base;
    }
}
