package org.opcfoundation.ua.builtintypes;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A text with its locale.
 */
public final class LocalizedText {

    private final String text;
    private final String locale;

    public LocalizedText(String text, String locale) {
        this.text = text;
        this.locale = locale;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return locale == null ? String.valueOf(text) : text + " (" + locale + ")";
    }
}
