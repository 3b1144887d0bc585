package app.support.common.platform;

/** The device the support core runs on. */
public interface Platform {
}
