/*
 * Mutable holder of a name, a number, a colour value, an icon value and a passType string, all
 * passed to the constructor, with a setter for each.
 */
package co.norvirel.mywallet.model;

public class MainmenuPassType {
    /**
     * Name of PassType
     */
    private String nameType;
    /**
     * A primitive int, so it defaults to 0 and can't be null, unlike the boxed color and icon,
     * whose getters can return null.
     */
    private int number;
    private Integer color;
    private Integer icon;
    private String passType;

    public MainmenuPassType(String nameType, int number, Integer color, Integer icon, String passType) {
        this.nameType = nameType;
        this.number = number;
        this.color = color;
        this.icon = icon;
        this.passType = passType;
    }

    public void setNameType(String nameType) {
        this.nameType = nameType;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public void setPassType(String passType) {
        this.passType = passType;
    }

    public String getNameType() {
        return nameType;
    }

    public int getNumber() {
        return number;
    }

    public Integer getColor() {
        return color;
    }

    public Integer getIcon() {
        return icon;
    }

    public String getPassType() {
        return passType;
    }
}
