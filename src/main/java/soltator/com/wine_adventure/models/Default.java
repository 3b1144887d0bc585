package soltator.com.wine_adventure.models;

import org.commonmark.node.Node;

/** A chapter content item that is plain markdown: the parsed node itself. */
public class Default extends ChapterContentItemBase {

    public final Node node;

    public Default(Node node) {
        this.node = node;
    }
}
