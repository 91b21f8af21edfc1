package com.elreto.diplus.ui.modern.setting;

/**
 * The actions a boot command line can be picked from.
 */
public final class BootActionCatalog {

    /** One pickable action: its category, group, label, description and the command it stores. */
    public static final class Entry {
        public final String category;
        public final String group;
        public final String label;
        public final String description;
        public final String command;

        public Entry(String category, String group, String label, String description, String command) {
            this.category = category;
            this.group = group;
            this.label = label;
            this.description = description;
            this.command = command;
        }
    }
}
