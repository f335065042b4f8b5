/*
 * List item for a card view that holds an image reference and three strings for detail text, URL
 * and type. It passes the fixed value 1 to the BaseItem constructor. Each setter returns the item
 * itself, so calls can be chained.
 */
package co.norvirel.mywallet.adapter;

/**
 * <h1>Card view item<h1/>
 * <p>
 * the class CardViewItem
 */
public class CardViewItem extends BaseItem {
    private String cardViewImage;
    private String cardViewTextDetail;
    private String cardViewTextUrl;
    private String cardViewTextType;

    public CardViewItem() {
        super(1);
    }

    public String getImage() {
        return cardViewImage;
    }

    public CardViewItem setImage(String image) {
        // Returning this allows chains such as new
        // CardViewItem().setImage(a).setCardViewTextUrl(b).
        this.cardViewImage = image;
        return this;
    }

    public String getCardViewTextDetail() {
        return cardViewTextDetail;
    }

    public CardViewItem setCardViewTextDetail(String cardViewTextDetail) {
        this.cardViewTextDetail = cardViewTextDetail;
        return this;
    }

    public String getCardViewTextUrl() {
        return cardViewTextUrl;
    }

    public CardViewItem setCardViewTextUrl(String cardViewTextUrl) {
        this.cardViewTextUrl = cardViewTextUrl;
        return this;
    }

    public String getCardViewTextType() {
        return cardViewTextType;
    }

    public CardViewItem setCardViewTextType(String cardViewTextType) {
        this.cardViewTextType = cardViewTextType;
        return this;
    }

}
