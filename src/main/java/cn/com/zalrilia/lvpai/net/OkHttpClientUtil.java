/*
 * Builds OkHttp clients from a header map and a timeout stored at construction. Each getClient
 * call makes a new client with one interceptor that copies every stored header onto each outgoing
 * request.
 */
package cn.com.zalrilia.lvpai.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp client that adds the given headers to every request it sends.
 */
public class OkHttpClientUtil {

    /**
     * Read each time a request runs, not when the client is built, so later changes to this map
     * reach existing clients.
     */
    private Map<String, String> headers;
    private long timeout;

    public OkHttpClientUtil(Map<String, String> headers, long timeout) {
        this.headers = headers;
        this.timeout = timeout;
    }

    /**
     * timeout is in milliseconds and applies to connect, read and write.
     */
    public OkHttpClient getClient() {
        // Each call builds a separate client, and the one timeout value applies to connecting,
        // reading and writing.
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        // A null map sends requests with only their own headers.
                        if (headers != null) {
                            for (Map.Entry<String, String> entry : headers.entrySet()) {
                                // header() replaces any value already set for that name instead of
                                // adding a second one.
                                builder.header(entry.getKey(), entry.getValue());
                            }
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
    }
}
