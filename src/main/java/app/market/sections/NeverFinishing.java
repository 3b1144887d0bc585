package app.market.sections;

import app.shop.market.image.ImageConfig;

public final class NeverFinishing implements ImageConfig.LifecycleCallback {

    public static final NeverFinishing instance = new NeverFinishing();

    private NeverFinishing() {
        // Prevents public instantiation
    }

    @Override
    public final boolean isFinishing() {
        ImageBandSection.getLogTag();
        return false;
    }
}
