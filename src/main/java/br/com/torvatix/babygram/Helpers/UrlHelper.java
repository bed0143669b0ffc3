/*
 * Appends URL-encoded query parameters to a URL.
 */
package br.com.torvatix.babygram.Helpers;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlHelper
{
    public UrlHelper()
    {
    }

    public static String getUrlWithParams(String url, ArrayList<NameValuePair> params)
    {
        // A "?" is added only when there are params and the URL does not already end with one, so
        // "/items" with a=1 and b="x y" becomes "/items?a=1&b=x+y". An empty params list leaves
        // the URL unchanged.
        if (!url.endsWith("?") && params.size() > 0)
        {
            url += "?";
        }

        String paramString = URLEncodedUtils.format(params, "utf-8");
        url += paramString;

        return url;
    }
}
