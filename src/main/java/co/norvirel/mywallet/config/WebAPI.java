package co.norvirel.mywallet.config;

/**
 * Both URLs are non-final statics with the same value, so any code can reassign them.
 */
public class WebAPI {
	public static String URL = "http://api.jobsite.example/mapi/";
	public static String REGISTER = "http://api.jobsite.example/mapi/";
}
