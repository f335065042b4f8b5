/*
 * Enumerates three HTTP request methods: GET, POST and DELETE.
 */
package co.norvirel.mywallet.DataDef;

public enum HttpVerb {
	GET,POST,DELETE

}
