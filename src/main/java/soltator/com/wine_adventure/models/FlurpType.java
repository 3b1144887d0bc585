package soltator.com.wine_adventure.models;

/** What a celebration page celebrates; the id goes to analytics. */
public enum FlurpType {
    CHALLENGE_COMPLETED(1), CHAPTER_UNLOCKED(2), ADVENTURE_COMPLETED(3);

    private final int id;

    FlurpType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
