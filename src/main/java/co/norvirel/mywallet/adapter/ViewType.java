/*
 * Holds a shared integer constant identifying the card view type.
 */
package co.norvirel.mywallet.adapter;

public class ViewType {
    public static final int TYPE_CARD_VIEW = 1;
}
