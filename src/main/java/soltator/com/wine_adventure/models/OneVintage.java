package soltator.com.wine_adventure.models;

/** A chapter content item showing one wine. */
public class OneVintage extends ChapterContentItemBase {
}
