/*
 * Names three HTTP request methods: GET, POST and DELETE.
 */
package co.norvirel.mywallet.model;

public enum HttpVerb {
    GET,
    POST,
    DELETE
}
