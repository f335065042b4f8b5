/*
 * Mutable holder for an icon, a name stored as an Integer and a check flag, all set in the
 * constructor and each replaceable by a setter.
 */
package co.norvirel.mywallet.model;

public class DetectionModel {
    /**
     * Icon of detection
     */
    private Integer icon;
    /**
     * Name of detection
     */
    private Integer detection_name;
    /**
     * Detection Check
     */
    private boolean detectioon_check;

    /**
     * Both Integer arguments may be null; the getters then return null, and unboxing that into an
     * int throws.
     */
    public DetectionModel(Integer icon, Integer detection_name, boolean detectioon_check) {
        this.icon = icon;
        this.detection_name = detection_name;
        this.detectioon_check = detectioon_check;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setDetection_name(Integer detection_name) {
        this.detection_name = detection_name;
    }

    public Integer getDetection_name() {
        return detection_name;
    }

    public void setDetectioon_check(boolean detectioon_check) {
        this.detectioon_check = detectioon_check;
    }

    public boolean isDetectioon_check() {
        return detectioon_check;
    }

}
