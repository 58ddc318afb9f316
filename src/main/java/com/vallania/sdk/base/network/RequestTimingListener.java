/*
 * OkHttp event listener that measures how long each phase of one call takes and reports the result
 * as one line of text. Each start callback stores System.nanoTime() in its own field, and the
 * matching end callback appends name:milliseconds, to timings. callEnd appends the total and the
 * url and passes the whole string to the NetworkMonitorCallback if it is still reachable. Start
 * times sit in single fields and timings only grows, so one instance serves one call.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.okhttp3.Call;
import com.vallania.sdk.okhttp3.EventListener;
import com.vallania.sdk.okhttp3.Handshake;
import com.vallania.sdk.okhttp3.Protocol;
import com.vallania.sdk.okhttp3.Request;
import com.vallania.sdk.okhttp3.Response;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public final class RequestTimingListener extends EventListener {

    public final String url;
    /**
     * Entries appear in the order the end events fire. Phases that do not happen, such as DNS and
     * connect on a reused connection, add nothing.
     */
    public final StringBuilder timings;
    public long callStartNanos;
    public long dnsStartNanos;
    public long secureStartNanos;
    public long connectStartNanos;
    public long reqHeaderStartNanos;
    public long respHeaderStartNanos;
    public long respBodyStartNanos;
    /**
     * Weak, so the listener does not keep the monitor alive; a null reference or a collected
     * monitor means no report.
     */
    public final WeakReference<NetworkMonitorCallback> timingListener;
    public RequestTimingListener(String url, WeakReference<NetworkMonitorCallback> timingListener) {
        this.url = url;
        this.timings = new StringBuilder();
        this.timingListener = timingListener;
    }

    // call start
    @Override
    public void callStart(Call call){
        callStartNanos = System.nanoTime();
    }

    // dns start
    @Override
    public void dnsStart(Call call, String domainName){
        dnsStartNanos = System.nanoTime();
    }

    // dns end
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList){
        long dns = System.nanoTime() - dnsStartNanos;
        // Nanoseconds are divided down to whole milliseconds with truncation, so 1,999,999 ns
        // shows as 1.
        timings.append("dns:").append(dns / 1000000);
        timings.append(",");
    }

    // secure connect start
    @Override
    public void secureConnectStart(Call call){
        secureStartNanos = System.nanoTime();
    }

    // secure connect end
    @Override
    public void secureConnectEnd(Call call, Handshake handshake){
        long secure = System.nanoTime() - secureStartNanos;
        // OkHttp runs the TLS handshake inside the connect phase, so secure: is written before
        // connect:, and its time is also counted in connect.
        timings.append("secure:").append(secure / 1000000);
        timings.append(",");
    }

    // connect start
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy){
        connectStartNanos = System.nanoTime();
    }

    // connect end
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol){
        long connect = System.nanoTime() - connectStartNanos;
        timings.append("connect:").append(connect / 1000000);
        timings.append(",");
    }

    // request headers start
    @Override
    public void requestHeadersStart(Call call) {
        reqHeaderStartNanos = System.nanoTime();
    }

    // request headers end
    @Override
    public void requestHeadersEnd(Call call, Request request) {
        long reqHeader = System.nanoTime() - reqHeaderStartNanos;
        timings.append("reqHeader:").append(reqHeader / 1000000);
        timings.append(",");
    }

    // response headers start
    @Override
    public void responseHeadersStart(Call call) {
        respHeaderStartNanos = System.nanoTime();
    }

    // response headers end
    @Override
    public void responseHeadersEnd(Call call, Response response) {
        long respHeader = System.nanoTime() - respHeaderStartNanos;
        timings.append("respHeader:").append(respHeader / 1000000);
        timings.append(",");
    }

    // response body start
    @Override
    public void responseBodyStart(Call call) {
        respBodyStartNanos = System.nanoTime();
    }

    // response body end
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        long respBody = System.nanoTime() - respBodyStartNanos;
        timings.append("respBody:").append(respBody / 1000000);
        timings.append(",");
    }

    // call end: reports the collected timings
    @Override
    public void callEnd(Call c){
        // Example output:
        // dns:3,secure:25,connect:40,reqHeader:0,respHeader:80,respBody:2,total:130,url: followed
        // by the request url. Only callEnd reports, so a call that ends in failure sends nothing.
        long call = System.nanoTime() - callStartNanos;
        timings.append("total:").append(call / 1000000);
        timings.append(",");
        timings.append("url:").append(url);
        if (timingListener != null) {
            NetworkMonitorCallback listener = timingListener.get();
            if (listener != null) {
                listener.onRequestUrl(timings.toString());
            }
        }
    }

}
