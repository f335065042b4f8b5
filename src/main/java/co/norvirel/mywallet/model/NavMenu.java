package co.norvirel.mywallet.model;

/**
 * One row of the navigation drawer: a title, the icon drawn normally and when selected, and a
 * badge count (0 shows no badge).
 */
public class NavMenu {
    private String title;
    private int normalIconId;
    private int selectedIconId;
    private int badge;

    public NavMenu(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setNormalIconId(int normalIconId) {
        this.normalIconId = normalIconId;
    }

    public int getNormalIconId() {
        return normalIconId;
    }

    public void setSelectedIconId(int selectedIconId) {
        this.selectedIconId = selectedIconId;
    }

    public int getSelectedIconId() {
        return selectedIconId;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public int getBadge() {
        return badge;
    }
}
