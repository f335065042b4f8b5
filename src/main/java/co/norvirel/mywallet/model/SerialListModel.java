/*
 * Pairs two strings, seialWhere and passTypeId, which are set through the constructor and can be
 * changed through setters.
 */
package co.norvirel.mywallet.model;

public class SerialListModel {
    private String seialWhere;
    private String passTypeId;

    /**
     * The serialWhere argument is stored in the seialWhere field, and the accessors use that
     * spelling.
     */
    public SerialListModel(String serialWhere, String passTypeID) {
        this.seialWhere = serialWhere;
        this.passTypeId = passTypeID;
    }

    public void setSeialWhere(String seialWhere) {
        this.seialWhere = seialWhere;
    }

    public String getSeialWhere() {
        return seialWhere;
    }

    public void setPassTypeId(String passTypeId) {
        this.passTypeId = passTypeId;
    }

    public String getPassTypeId() {
        return passTypeId;
    }
}
