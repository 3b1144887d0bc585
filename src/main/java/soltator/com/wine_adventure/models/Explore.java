package soltator.com.wine_adventure.models;

/** A chapter content item showing an explore search link. */
public class Explore extends ChapterContentItemBase {
}
