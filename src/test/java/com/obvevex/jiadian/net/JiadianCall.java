package com.obvevex.jiadian.net;

import com.dalmerel.ShopTestBase;
import org.robolectric.RuntimeEnvironment;

/** Test helper: one RequestManager call, waiting for what reaches the listener or the error listener. */
final class JiadianCall {
    private JiadianCall() {
    }

    /** kv: parameter names and values; returns the parsed object or the VolleyError. */
    static Object call(boolean post, String url, Class<?> parser, String... kv) {
        HttpURL u = new HttpURL();
        u.setmBaseUrl(url);
        for (int i = 0; i < kv.length; i += 2) u.setmGetParamPrefix(kv[i]).setmGetParamValues(kv[i + 1]);
        RequestParam p = new RequestParam();
        p.setmHttpURL(u);
        p.setmParserClassName(parser.getName());
        if (post) p.setPostRequestMethod();
        Object[] out = new Object[1];
        RequestManager.getRequestData(RuntimeEnvironment.getApplication(), r -> out[0] = r, e -> out[0] = e, p);
        ShopTestBase.idleMainUntil(() -> out[0] != null, 10000);
        return out[0];
    }

    static Object get(String url, Class<?> parser, String... kv) {
        return call(false, url, parser, kv);
    }

    static Object post(String url, Class<?> parser, String... kv) {
        return call(true, url, parser, kv);
    }
}
