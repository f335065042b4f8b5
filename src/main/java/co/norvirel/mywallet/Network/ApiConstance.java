/*
 * Holds two header value constants, Wallet and Huawei.
 */
package co.norvirel.mywallet.Network;

public class ApiConstance {
    public static final String HEADER_WALLET = "Wallet";
    public static final String HEADER_HUAWEI = "Huawei";

}
