/*
 * Turns text with section-sign codes into a chat component with one literal segment per run of
 * text. Each code ends the current run and sets the style for the next run. A reset clears the
 * style, and so does a character that maps to no code. Only one format is active at a time, so
 * "§c§l" gives bold text, not red bold text.
 */
package dev.zenvofen.allmobsexplode.fabric;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Minimal parser for section-sign color/format codes.
 */
final class LegacyText {
    private LegacyText() {
    }

    static Component parse(String input) {
        MutableComponent result = Component.empty();
        StringBuilder text = new StringBuilder();
        ChatFormatting formatting = null;

        for (int index = 0; index < input.length(); index++) {
            char current = input.charAt(index);
            // A trailing section sign with no character after it is kept as literal text, so
            // "§aHi§" gives green "Hi§".
            if (current != '§' || index + 1 >= input.length()) {
                text.append(current);
                continue;
            }
            append(result, text, formatting);
            index++;
            ChatFormatting next = ChatFormatting.getByCode(input.charAt(index));
            formatting = next == ChatFormatting.RESET ? null : next;
        }
        append(result, text, formatting);
        return result;
    }

    private static void append(MutableComponent result, StringBuilder text, ChatFormatting formatting) {
        // Empty runs, such as the one between two back-to-back codes, add no segment.
        if (text.isEmpty()) return;
        MutableComponent segment = Component.literal(text.toString());
        if (formatting != null) segment.withStyle(formatting);
        result.append(segment);
        text.setLength(0);
    }
}
