// Stand-in for the host (Ender IO): a path property, merged over the path's nodes (compared by identity).
package com.enderio.enderio.api.conduits.connection.path;

import java.util.function.BinaryOperator;

public record ConnectionPathProperty<T>(T defaultValue, BinaryOperator<T> merge) {
    public boolean equals(Object o) { return this == o; }
    public int hashCode() { return System.identityHashCode(this); }
}
