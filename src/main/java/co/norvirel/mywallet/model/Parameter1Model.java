/*
 * Holds one pushToken string, set by the constructor and read by no method here.
 */
package co.norvirel.mywallet.model;

public class Parameter1Model {
    private String pushToken;

    public Parameter1Model(String pushToken) {
        this.pushToken = pushToken;
    }
}
