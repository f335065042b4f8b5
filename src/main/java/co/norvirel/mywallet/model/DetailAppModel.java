package co.norvirel.mywallet.model;

/**
 * Detail of the app linked to a pass, read by Gson from the detail server's answer and from the
 * cached JSON. image is first the icon URL and then, once the icon is saved, its local path.
 */
public class DetailAppModel {
    private String title;
    private String subtitle;
    private String image;
    private String rate;
    private String price;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getRate() {
        return rate;
    }

    public String getPrice() {
        return price;
    }
}
