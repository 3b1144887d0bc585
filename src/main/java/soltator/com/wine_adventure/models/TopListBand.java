package soltator.com.wine_adventure.models;

/** A chapter content item showing a band of a top list. */
public class TopListBand extends ChapterContentItemBase {
}
