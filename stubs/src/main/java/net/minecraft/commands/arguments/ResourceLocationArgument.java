// Stand-in for Minecraft's ResourceLocationArgument: parses a namespaced ID argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType("Invalid ID");

    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation getId(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        StringBuilder word = new StringBuilder();
        // Reads up to the next space, unlike Minecraft, which stops at the first character that is
        // not allowed in an id.
        while (reader.canRead() && reader.peek() != ' ') {
            word.append(reader.peek());
            reader.skip();
        }
        ResourceLocation id = ResourceLocation.tryParse(word.toString());
        if (id == null) {
            throw ERROR_INVALID.create();
        }
        return id;
    }
}
