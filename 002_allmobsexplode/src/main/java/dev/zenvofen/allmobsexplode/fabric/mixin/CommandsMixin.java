/*
 * Before a prefixed command runs, strips trailing whitespace from it when its first word is ame or
 * allmobsexplode. Case is ignored and one leading slash is allowed; every other command passes
 * through unchanged.
 */
package dev.zenvofen.allmobsexplode.fabric.mixin;

import java.util.Locale;

import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Commands.class)
abstract class CommandsMixin {
    @ModifyVariable(method = "performPrefixedCommand", at = @At("HEAD"), argsOnly = true)
    private String allMobsExplode$trimTrailingWhitespace(String command) {
        String normalized = command.startsWith("/") ? command.substring(1) : command;
        String lower = normalized.toLowerCase(Locale.ROOT);
        if (!lower.equals("ame") && !lower.startsWith("ame ")
                && !lower.equals("allmobsexplode") && !lower.startsWith("allmobsexplode ")) {
            return command;
        }
        // The original string, slash included, is stripped, so "/ame start  " becomes "/ame
        // start".
        return command.stripTrailing();
    }
}
