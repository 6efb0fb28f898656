package me.bello.viptv;

/**
 * A channel, a line or a site: iconId 1 marks the one playing.
 */
public class SiteData {

    private int iconId;
    private String name;
    private String site;

    public SiteData(int iconId, String name, String site) {
        this.iconId = iconId;
        this.name = name;
        this.site = site;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public String getSite() {
        return site;
    }
}
