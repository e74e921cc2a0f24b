// Stand-in for the host (DataFixerUpper): how codecs build and read one data format (JSON, NBT, ...).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createNumeric(Number value);
    T createBoolean(boolean value);
    T createString(String value);
    /** Keys in insertion order. */
    T createMap(Map<String, T> map);
    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Map<String, T>> getMap(T input);
    T createList(List<T> list);
    DataResult<List<T>> getList(T input);
}
