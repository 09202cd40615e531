// Stand-in for Minecraft's MutableComponent: a component that can take a style.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** The host's part: the translations loaded from every assets/<ns>/lang/en_us.json. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * Ignores the format and returns this unchanged, whereas Minecraft applies the style to the
     * component.
     */
    public MutableComponent withStyle(ChatFormatting format) { return this; }

    @Override public String getString() {
        if (text != null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        return String.format(LANGUAGE.getOrDefault(key, key), shown);
    }

    @Override public String toString() { return getString(); }
}
