package app.sharing;

/** What the wine page's lists tab shows: the top lists a vintage stands in. */
public class SectionState {

    /** One top list: its id and name. */
    public static class Item {
        public final Long id;
        public final String name;

        public Item(Long id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
