package net.minecraft.util.text;

/** Stand-in for Minecraft's StringTextComponent: a chat message of plain text. */
public class StringTextComponent implements ITextComponent {

    private final String text;

    public StringTextComponent(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
