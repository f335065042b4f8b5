package co.norvirel.mywallet.model;

import co.norvirel.mywallet.helper.PassHelper;

/**
 * A pass field (label, value, textAlignment) as a row item of AuxiliaryAdapter and
 * SecondaryAdapter: the label is the title, the value the description, the alignment a Gravity.
 * The widths are layout state SecondaryAdapter stores between its binding passes.
 * textAlignment must be set before getAlignment ("" counts as Left).
 */
public class Auxiliary extends PassFieldsModel {
    private int width;
    private int titleWidth;
    private int actualWidth;

    public String getTitle() {
        return getLabel();
    }

    public String getDesc() {
        return getValue();
    }

    public int getAlignment() {
        return PassHelper.getTextAlignment(getTextAlignment());
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitleWidth(int titleWidth) {
        this.titleWidth = titleWidth;
    }

    public int getTitleWidth() {
        return titleWidth;
    }

    public void setActualWidth(int actualWidth) {
        this.actualWidth = actualWidth;
    }

    public int getActualWidth() {
        return actualWidth;
    }
}
