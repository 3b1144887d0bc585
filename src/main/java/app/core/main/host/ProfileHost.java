package app.core.main.host;

/** The values a profile header shows, read from the screen that hosts it (null while unknown). */
public interface ProfileHost {
    Integer getOwnedWineCount();

    String getUserImage();

    String getDisplayName();

    String getCountry();

    String getAlias();

    String getBio();

    Integer getListCount();

    Integer getReviewCount();

    Integer getVintageCount();

    String getWebsite();

    /** True when the whole style list shows; false when it is cut to its first three rows. */
    boolean isCollapsed();
}
