/*
 * Plain data holder for one product's category, description, slug, SKU, title, image and stock,
 * plus weight and price. Every field is a String, numeric ones included, so any parsing or
 * arithmetic falls to callers, and each field starts as null. price has a setter but no getter, so
 * it cannot be read back through this class.
 */
package id.pritevio.data;

public class ProductDetail
{
    private String category;
    private String description;
    private String slug;
    /**
     * Kept as text exactly as set; no unit or format is checked.
     */
    private String weight;
    private String price;
    private String sku;
    private String title;
    private String image;
    private String stock;

    public String getSku() {
        return this.sku;
    }

    public void setSku(final String sku) {
        this.sku = sku;
    }

    public String getSlug() {
        return this.slug;
    }

    public void setSlug(final String slug) {
        this.slug = slug;
    }

    public String getWeight() {
        return this.weight;
    }

    public void setWeight(final String weight) {
        this.weight = weight;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getStock() {
        return this.stock;
    }

    public void setStock(final String stock) {
        this.stock = stock;
    }

    public String getImage() {
        return this.image;
    }

    public void setPrice(final String price) {
        this.price = price;
    }

    public String getCategory() {
        return this.category;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setCategory(final String category) {
        this.category = category;
    }
}
