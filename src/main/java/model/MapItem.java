package model;

import java.io.File;

/**
 * A map file, local (.map) or on the server (.zip), with its date and selection state.
 */
public class MapItem {
    private boolean selected;
    private final File file;
    private String updateDate;

    public MapItem(boolean selected, File file, String updateDate) {
        this.selected = selected;
        this.file = file;
        this.updateDate = updateDate;
    }

    public File getFile() {
        return file;
    }

    /**
     * @return the file name without its extension, e.g. "north" for "maps/north.zip".
     */
    public String getName() {
        String name = file.getName();
        // Only the last dot counts, and a dot at index 0 or no dot keeps the whole name: "a.b.zip"
        // gives "a.b", ".map" stays ".map".
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
