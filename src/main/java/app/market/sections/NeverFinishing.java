/*
 * A shared singleton lifecycle callback that always reports its owner as not finishing; the
 * private constructor keeps instance the only one.
 */
package app.market.sections;

import app.images.ImageConfig;

public final class NeverFinishing implements ImageConfig.LifecycleCallback {

    public static final NeverFinishing instance = new NeverFinishing();

    private NeverFinishing() {
        // Prevents public instantiation
    }

    @Override
    public final boolean isFinishing() {
        return false;
    }
}
