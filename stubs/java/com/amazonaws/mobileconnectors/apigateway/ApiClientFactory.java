// Stand-in for the AWS API Gateway SDK client factory: a proxy that turns each annotated method call into an HTTP request (OkHttp, JSON by Gson).
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClientFactory {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    private String apiKey;

    public ApiClientFactory apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public <T> T build(Class<T> apiClass) {
        InvocationHandler handler = getHandler(apiClass.getAnnotation(Service.class).endpoint(), getApiName(apiClass));
        return apiClass.cast(Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass}, handler));
    }

    String getApiName(Class<?> apiClass) {
        return apiClass.getSimpleName();
    }

    InvocationHandler getHandler(String endpoint, String apiName) {
        return (proxy, method, args) -> invoke(endpoint, apiName, method, args);
    }

    private Object invoke(String endpoint, String apiName, Method method, Object[] args) {
        Operation op = method.getAnnotation(Operation.class);
        if (op == null) throw new UnsupportedOperationException(method.getName() + " has no @Operation");
        String path = op.path();
        Request.Builder request = new Request.Builder().header("User-Agent", apiName);
        if (apiKey != null && !apiKey.isEmpty()) request.header("x-api-key", apiKey);
        Object body = null;
        StringBuilder query = new StringBuilder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            Parameter p = null;
            for (Annotation a : annotations[i]) if (a instanceof Parameter) p = (Parameter) a;
            if (p == null) {
                body = args[i];
            } else if (p.location().equals("path")) {
                path = path.replace("{" + p.name() + "}", encode(String.valueOf(args[i])));
            } else if (args[i] == null) {
                // unset query values and headers are left out
            } else if (p.location().equals("query")) {
                query.append(query.length() == 0 ? "?" : "&").append(encode(p.name())).append('=').append(encode(String.valueOf(args[i])));
            } else if (p.location().equals("header")) {
                request.header(p.name(), String.valueOf(args[i]));
            }
        }
        request.url(HttpUrl.get(endpoint + path + query));
        RequestBody requestBody = body != null ? RequestBody.create(gson.toJson(body), MediaType.get("application/json; charset=utf-8"))
                : op.method().equals("POST") || op.method().equals("PATCH") ? RequestBody.create(new byte[0]) : null;
        request.method(op.method(), requestBody);
        try (Response response = client.newCall(request.build()).execute()) {
            String text = response.body().string();
            // A failed call raises IllegalStateException in this stub, not the SDK's own
            // ApiClientException.
            if (!response.isSuccessful()) throw new IllegalStateException(op.method() + " " + op.path() + " failed: " + response.code() + " " + text);
            return method.getReturnType() == void.class || text.isEmpty() ? null : gson.fromJson(text, method.getGenericReturnType());
        } catch (IOException e) {
            throw new IllegalStateException(op.method() + " " + op.path() + " failed: " + e, e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
