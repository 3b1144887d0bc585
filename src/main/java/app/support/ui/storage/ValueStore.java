package app.support.ui.storage;

import java.util.HashMap;
import java.util.Map;

/** Settings the app gives the support core, by key. */
public class ValueStore {
    public final Map<String, Object> values = new HashMap<>();
}
