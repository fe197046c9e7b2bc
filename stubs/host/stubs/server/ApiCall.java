/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * One parsed request: the route below /api/, its form fields (url-encoded or multipart; query
 * parameters included), uploaded files, and the logged-in account of its session cookie.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ApiCall {

    /** An uploaded multipart file. */
    record FilePart(String fileName, byte[] bytes) {
    }

    final String route;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, FilePart> files = new LinkedHashMap<>();
    /** Scheme, host and context path the client used, e.g. http://beta.ecg-service.example:8082/beta */
    final String publicBase;
    /** The session's account, or null when not logged in. */
    ServiceState.Account account;
    /** A session opened by this call (login), to be sent as cookie. */
    String newSessionId;
    /** True when this call ended the session (logout). */
    boolean sessionEnded;
    /** True when the connection broke before the request was through: the client gets no answer. */
    boolean connectionLost;

    ApiCall(String route, String publicBase) {
        this.route = route;
        this.publicBase = publicBase;
    }

    void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /** The first value of the field (the request's own value when a common field is duplicated), or null. */
    String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    long longParam(String name, long fallback) {
        try {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(param(name).trim());
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }

    int intParam(String name, int fallback) {
        return (int) longParam(name, fallback);
    }

    boolean booleanParam(String name) {
        String value = param(name);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    boolean has(String name) {
        String value = param(name);
        return value != null && !value.isEmpty();
    }

    /** All fields that start with prefix, without it (e.g. "en." fields of a bean). */
    Map<String, String> withPrefix(String prefix) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            if (entry.getKey().startsWith(prefix) && !entry.getValue().isEmpty()) {
                map.put(entry.getKey().substring(prefix.length()), entry.getValue().get(0));
            }
        }
        return map;
    }
}
