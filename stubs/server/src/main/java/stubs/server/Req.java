/* Part of the stand-in for the app's own server, which can't be had (see StubServer). */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * One request to the stand-in server: its parameters (query and form body, decoded), the host it
 * was sent to, and who sent it. ActionUrl.signUrl puts the caller's identity into the _p
 * parameter (DES with the app's CipherKeys key, Base64): utId, deviceId, userId, sex, tmpToken
 * and the signature, which is not checked.
 */
final class Req {
    /**
     * The DES key of _p: the app's CipherKeys.getKey.
     */
    static final String P_KEY = "evR3ad8k";

    final StubServer server;
    final String path;
    final String host;
    final String remoteIp;
    final Map<String, String> params = new HashMap<>();
    /**
     * The fields of _p (empty when the request has none).
     */
    final Map<String, String> ident = new HashMap<>();

    Req(StubServer server, HttpExchange ex, byte[] body) {
        this.server = server;
        this.path = ex.getRequestURI().getPath().trim();
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        this.host = hostHeader != null ? hostHeader : "127.0.0.1:" + server.port();
        this.remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String p = params.get("_p");
        if (p != null && !p.isEmpty()) {
            String plain = desDecrypt(p, P_KEY);
            if (plain != null) {
                for (String pair : plain.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        ident.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(key, value);
            }
        }
    }

    /**
     * DES/ECB/PKCS5 of Base64 text (as the app's DesCipher writes it); null when it does not
     * decrypt.
     */
    static String desDecrypt(String base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    String get(String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    int num(String key, int def) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The first of the keys that has a number.
     */
    int num(int def, String... keys) {
        for (String key : keys) {
            int n = num(key, Integer.MIN_VALUE);
            if (n != Integer.MIN_VALUE) {
                return n;
            }
        }
        return def;
    }

    /**
     * An absolute URL on this server, by the host the request was sent to, for a path of the
     * data (e.g. "covers/11000.png"); full URLs stay as they are.
     */
    String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return "http://" + host + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * The user the request speaks for (created for its device when new).
     */
    Users.User user() {
        return server.users.current(this);
    }
}
