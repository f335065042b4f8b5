package co.norvirel.mywallet.DataDef;

import java.util.ArrayList;

/**
 * The fields of one pass.json field group (headerFields, primaryFields, ...), in file order.
 */
@SuppressWarnings("serial")
public class PassFieldList extends ArrayList<PassField> {
}
