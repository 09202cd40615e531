// Stand-in for DataFixerUpper's DynamicOps: a serialized format. Only JSON exists here.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    /** Converts a JSON tree into this format. */
    T fromJson(JsonElement json);
}
