// Part of the stand-in host: a game-data value that keeps the JSON it was read from, with its
// references as ids, and encodes back to it.
package standin;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

public abstract class JsonBacked {
    private final JsonElement json;

    protected JsonBacked(JsonElement json) { this.json = json; }

    public JsonElement json() { return json; }

    /** The codec of every JSON-backed type: encodes a value back to its JSON, references as ids. */
    public static <A extends JsonBacked> Codec<A> codec(String type) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                if (!(ops instanceof RegistryOps<T>)) {
                    return DataResult.error(() -> "Can't encode " + type + " references without registries");
                }
                return DataResult.success(ops.fromJson(input.json()));
            }
        };
    }
}
