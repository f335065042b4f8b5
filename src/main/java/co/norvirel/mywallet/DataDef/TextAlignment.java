package co.norvirel.mywallet.DataDef;

/**
 * Constant names are matched exactly against the JSON text, so renaming one breaks parsing.
 */
public enum TextAlignment {
	// Values to specify the alignment of text in a label.
	PKTextAlignmentLeft, PKTextAlignmentCenter, PKTextAlignmentRight, PKTextAlignmentNatural

}
