// Stand-in for the host (Ender IO): higher priority first.
package com.enderio.enderio.api.conduits.connection.path;

import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import java.util.Comparator;
import java.util.function.Function;

public record PriorityConnectionPathComparator(Function<ConduitBlockConnection, Integer> priority) implements Comparator<ConduitConnectionPath> {
    public int compare(ConduitConnectionPath a, ConduitConnectionPath b) { return priority.apply(b.end()) - priority.apply(a.end()); }
}
