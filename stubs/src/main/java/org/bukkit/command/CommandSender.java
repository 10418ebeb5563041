// Stand-in for Bukkit's CommandSender. spigot().sendMessage prints a chat component as its legacy
// text, each part that has a click action followed by {its command}.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);

    default Spigot spigot() {
        return component -> sendMessage(legacyText(component));
    }

    interface Spigot {
        void sendMessage(BaseComponent component);
    }

    private static String legacyText(BaseComponent component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent part ? part.getText() : "");
        if (component.getClickEvent() != null) text.append('{').append(component.getClickEvent().getValue()).append('}');
        if (component.getExtra() != null) component.getExtra().forEach(extra -> text.append(legacyText(extra)));
        return text.toString();
    }
}
