package app.model.ids;

import t.d0;

public class DeferredLoad {
    public DeferredLoad(long identifier, d0 response) {

    }
}
