package co.norvirel.mywallet.config;

import okhttp3.HttpUrl;

/**
 * Both URLs are non-final statics with the same value, so any code can reassign them.
 */
public class WebAPI {
	public static String URL = "http://api.jobsite.example/mapi/";
	public static String REGISTER = "http://api.jobsite.example/mapi/";

	/**
	 * The fixed hosts the code calls. While URL still points at one of them nothing is changed.
	 */
	private static final String[] HOSTS = {
			"app.example",
			"api.cardapp.example",
			"www.passhub.example",
			"play.google.com",
			"api.jobsite.example"
	};

	/**
	 * Moves a URL on one of HOSTS to the scheme, host and port of URL, keeping its path and
	 * query. A URL on any other host is returned unchanged.
	 */
	public static String resolve(String url) {
		HttpUrl target = HttpUrl.parse(url);
		HttpUrl base = HttpUrl.parse(URL);
		if (target == null || isNamedHost(base.host()) || !isNamedHost(target.host())) {
			return url;
		}
		return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
	}

	private static boolean isNamedHost(String host) {
		for (String h : HOSTS) {
			if (h.equals(host)) {
				return true;
			}
		}
		return false;
	}
}
