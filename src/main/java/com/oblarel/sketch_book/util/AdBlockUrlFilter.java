/*
 * Turns two string-array resources into browser helpers: adBlockDiv becomes a javascript: URL that
 * removes page elements by id, and legal_domain becomes a URL regex that isLegalUrl matches
 * against. The regex is built once in the static block from the application-wide resources, and
 * rebuilt on demand when the stored value is empty.
 */
package com.oblarel.sketch_book.util;

import android.content.Context;
import android.text.TextUtils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.ui.AppContext;

import java.util.regex.Pattern;

public class AdBlockUrlFilter {

    /**
     * 合法域名正则表达式
     */
    private static String legalDomainPattern = "";

    static {
        initLegalDomainPattern();
    }

    /**
     * 创建屏蔽广告js字符串
     */
    public static String buildAdBlockScript(Context context) {
        String[] adDiv = context.getResources().getStringArray(R.array.adBlockDiv);

        String adBlockFormat = "javascript:";
        for (int i = 0; i < adDiv.length; i++) {
            // Each id gets its own variable adDivN and is removed through its parent only when
            // found; ids {"top"} give javascript:var adDiv0=
            // document.getElementById('top');if(adDiv0 !=
            // null)adDiv0.parentNode.removeChild(adDiv0); while an empty array leaves just the
            // prefix.
            adBlockFormat += "var adDiv" + i + "= document.getElementById('"
                + adDiv[i]
                + "');"
                + "if(adDiv"
                + i
                + " != null)adDiv"
                + i
                + ".parentNode.removeChild(adDiv"
                + i
                + ");";
        }
        return adBlockFormat;
    }

    /**
     * 生成合法url的正则表达式
     */
    private static void initLegalDomainPattern() {
        legalDomainPattern = buildLegalDomainRegex();
    }

    /**
     * 判断这个url是否可以跳转
     * legal_domain怎么配置下面的正则怎么写，而且legal_domain中的域名不需要http
     * 或https开头
     */
    public static boolean isLegalUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Null or empty means no pattern has been built yet, so the resources are read again.
        if (TextUtils.isEmpty(legalDomainPattern)) {
            initLegalDomainPattern();
        }

        if (Pattern.matches(legalDomainPattern, url)) {
            return true;
        }
        return false;
    }

    /**
     * 将允许打开的域名合成一个匹配这些域名的url正则
     */
    private static String buildLegalDomainRegex() {
        String[] legalDomains = AppContext.getInstance().getResources().getStringArray(R.array.legal_domain);
        if (null == legalDomains || legalDomains.length <= 0) {
            return null;
        } else {
            // Pattern.matches needs the whole URL to match, so the regex is scheme, a host that is
            // one of the domains or a subdomain of it, an optional port, then a path, query or
            // fragment. Example: {"a.com","b.org"} gives
            // ^(https|http)://([^/?#@\\]*\.)?(\Qa.com\E|\Qb.org\E)(:\d+)?([/?#\\].*)?
            final String BASE_FORMAT = "^(https|http)://([^/?#@\\\\]*\\.)?(";
            StringBuffer buf = new StringBuffer(BASE_FORMAT);
            for (String url : legalDomains) {
                if (url != null && url.length() > 0) {
                    // Quoting makes dots and other regex characters in a domain match literally.
                    buf.append(Pattern.quote(url));
                    buf.append("|");
                }
            }
            // Drops the trailing separator left by the last appended domain.
            String url = buf.substring(0, buf.length() - 1);
            url = url + ")(:\\d+)?([/?#\\\\].*)?";
            return url;
        }
    }

}
