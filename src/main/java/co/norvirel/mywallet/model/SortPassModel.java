/*
 * Describes one sort option: a sortName, a color and an icon held as boxed Integers, and a sortSQL
 * string. All four are given to the constructor and exposed through getters and setters.
 */
package co.norvirel.mywallet.model;

public class SortPassModel {

    private String sortName;
    /**
     * Boxed types allow null, and unboxing a null color or icon into an int throws
     * NullPointerException.
     */
    private Integer color;
    private Integer icon;
    private String sortSQL;

    public SortPassModel(String sortName, Integer color, Integer ico, String sql) {
        this.sortName = sortName;
        this.color = color;
        this.icon = ico;
        this.sortSQL = sql;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public void setSortSQL(String sortSQL) {
        this.sortSQL = sortSQL;
    }

    public String getSortName() {
        return sortName;
    }

    public Integer getColor() {
        return color;
    }

    public Integer getIcon() {
        return icon;
    }

    public String getSortSQL() {
        return sortSQL;
    }
}
