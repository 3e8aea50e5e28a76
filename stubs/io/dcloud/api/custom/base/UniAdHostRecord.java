// Stand-in for the uni-ad host's side of its adapters, adapter loaders and ad items (DCloud uni-ad
// custom adapter API): the host keeps what each one tells it, in order, so a caller (the example, a
// test) can read the outcome. Not part of the real API.
package io.dcloud.api.custom.base;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class UniAdHostRecord {
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Keeps one callback: its name, then its arguments in brackets, e.g. {@code onLoadFail(200002, slotId is null)}. */
    protected void record(String callback, Object... args) {
        events.add(args.length == 0 ? callback : callback + "(" + TextUtils.join(", ", args) + ")");
    }

    /** The callbacks received so far, oldest first. */
    public List<String> getEvents() {
        return events;
    }
}
