/*
 * Plain data holder for one banner entry: title, subtitle, link URL, thumbnail, three Boolean
 * flags and a note, with no logic beyond field access. The flags are Boolean wrappers, so they
 * start as null rather than false. isFavorite and isNew can be set but have no getter, so they
 * cannot be read back through this class.
 */
package id.pritevio.data;

public class BannerItem
{
    private String title;
    private String subtitle;
    private String url;
    private String thumbnail;
    /**
     * Stays null until setIsActive is called, so unboxing it before then throws.
     */
    private Boolean isActive;
    private Boolean isFavorite;
    private Boolean isNew;
    private String note;

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setIsActive(final Boolean isActive) {
        this.isActive = isActive;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public void setIsFavorite(final Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getTitle() {
        return this.title;
    }

    public String getNote() {
        return this.note;
    }

    public void setIsNew(final Boolean isNew) {
        this.isNew = isNew;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public void setThumbnail(final String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Boolean getIsActive() {
        return this.isActive;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }
}
