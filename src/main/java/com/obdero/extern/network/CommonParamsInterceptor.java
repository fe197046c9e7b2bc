/*
 * Builds one new request from chain.request() in three steps (headers, then the URL, then the
 * body) and passes only that rebuilt request down the chain. Each of the three maps is fetched
 * from the subclass once per request, so their contents can change between requests. A null map, a
 * null key or a null value is skipped. Bodies are copied part by part into new bodies, and a body
 * stays as it is when the form map is null or empty.
 */
package com.obdero.extern.network;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Adds the parameters every request of the app carries: headers from getHeaderMap(), query
 * parameters from getQueryParamMap(), and fields from getFormBodyParamMap() in the body of
 * POST form requests (url-encoded forms, and multipart forms as extra parts).
 * <p>
 * A parameter the request already carries under the same name keeps the request's own value;
 * the common one is then not added a second time.
 */
public abstract class CommonParamsInterceptor implements Interceptor {

    public abstract Map<String, String> getHeaderMap();

    public abstract Map<String, String> getQueryParamMap();

    public abstract Map<String, String> getFormBodyParamMap();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        Map<String, String> headers = getHeaderMap();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // builder.header would replace a value of that name, but it is reached only when
                // the request has no such header, so the request's own value wins.
                if (entry.getKey() != null && entry.getValue() != null && request.header(entry.getKey()) == null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        Map<String, String> queries = getQueryParamMap();
        // An empty map skips rebuilding the URL entirely.
        if (queries != null && !queries.isEmpty()) {
            HttpUrl url = request.url();
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> entry : queries.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && url.queryParameter(entry.getKey()) == null) {
                    // addQueryParameter appends: a URL with ?page=2 and a common v=3 becomes
                    // ?page=2&v=3, while a request that already carries v keeps its own value.
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(urlBuilder.build());
        }

        RequestBody body = request.body();
        // Only POST bodies are changed. A GET, a JSON body, or a multipart body of a type other
        // than form-data gets only the headers and the URL.
        if ("POST".equalsIgnoreCase(request.method())) {
            if (body instanceof FormBody) {
                // builder.method swaps in the new body and passes the method string back
                // unchanged.
                builder.method(request.method(), addFormFields((FormBody) body));
            } else if (body instanceof MultipartBody && MultipartBody.FORM.equals(((MultipartBody) body).type())) {
                builder.method(request.method(), addMultipartFields((MultipartBody) body));
            }
        }
        return chain.proceed(builder.build());
    }

    private RequestBody addFormFields(FormBody body) {
        Map<String, String> params = getFormBodyParamMap();
        if (params == null || params.isEmpty()) {
            return body;
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        Set<String> present = new HashSet<>();
        for (int i = 0; i < body.size(); i++) {
            // The fields arrive encoded; they are added back unchanged.
            formBuilder.addEncoded(body.encodedName(i), body.encodedValue(i));
            // present holds the decoded names, the same form as the plain map keys they are
            // checked against.
            present.add(body.name(i));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && !present.contains(entry.getKey())) {
                // add encodes the common field, unlike the copied fields.
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return formBuilder.build();
    }

    private RequestBody addMultipartFields(MultipartBody body) {
        Map<String, String> params = getFormBodyParamMap();
        if (params == null || params.isEmpty()) {
            return body;
        }
        // Reusing the boundary and type keeps the Content-Type the request already declared. The
        // existing parts keep their order, and the common fields follow them.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(body.boundary()).setType(body.type());
        Set<String> present = new HashSet<>();
        for (MultipartBody.Part part : body.parts()) {
            multipartBuilder.addPart(part);
            // A part with no headers, or with no name in its Content-Disposition, blocks no common
            // field.
            String disposition = part.headers() == null ? null : part.headers().get("Content-Disposition");
            String name = fieldName(disposition);
            if (name != null) {
                present.add(name);
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && !present.contains(entry.getKey())) {
                // addFormDataPart writes its own Content-Disposition carrying the name.
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return multipartBuilder.build();
    }

    /**
     * The name="..." of a form-data Content-Disposition header, or null.
     */
    private static String fieldName(String disposition) {
        if (disposition == null) {
            return null;
        }
        // For form-data; name="token" the search finds name=", start moves 6 characters past it
        // onto the t, and end is the closing quote, which gives token. An empty name="" makes end
        // equal to start, so the result is null.
        int start = disposition.indexOf("name=\"");
        if (start < 0) {
            return null;
        }
        start += 6;
        int end = disposition.indexOf('"', start);
        return end > start ? disposition.substring(start, end) : null;
    }
}
