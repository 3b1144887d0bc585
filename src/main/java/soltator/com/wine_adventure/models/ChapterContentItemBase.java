package soltator.com.wine_adventure.models;

/** One item of a chapter's content, read from the JSON a markdown link carries; type names its kind. */
public class ChapterContentItemBase {

    /** Kinds of content item, in the order AdventureManager.parseChapterContent switches on. */
    public enum ContentType { EXPLORE, ONE_VINTAGE, TOP_LIST_BAND, EXPLORE_BAND }

    public ContentType type;
}
