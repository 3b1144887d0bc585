package soltator.com.wine_adventure.models;

/** A chapter content item showing a band of explore results. */
public class ExploreBand extends ChapterContentItemBase {
}
