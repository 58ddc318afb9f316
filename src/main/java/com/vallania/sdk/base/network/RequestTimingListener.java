package com.vallania.sdk.base.network;

import com.vallania.sdk.okhttp3.EventListener;

import java.lang.ref.WeakReference;

/**
 * Each start and end pair appends "name:ms,", and call end adds total and url. Example:
 * "dns:12,connect:30,total:250,url:…". Milliseconds are truncated, so 1,999,999 ns prints 1.
 */
public final class RequestTimingListener extends EventListener {

    public final String url;
    public final StringBuilder timings;
    public long callStartNanos;
    public long dnsStartNanos;
    public long secureStartNanos;
    public long connectStartNanos;
    public long reqHeaderStartNanos;
    public long respHeaderStartNanos;
    public long respBodyStartNanos;
    public final WeakReference<TimingListener> timingListener;
    public RequestTimingListener(String url, WeakReference<TimingListener> timingListener) {
        this.url = url;
        this.timings = new StringBuilder();
        this.timingListener = timingListener;
    }

    // call start
    @Override
    public void b(){
        callStartNanos = System.nanoTime();
    }

    // dns start
    @Override
    public void f(){
        dnsStartNanos = System.nanoTime();
    }

    // dns end
    @Override
    public void e(){
        // If the matching start never fired, the start field is still 0 and the elapsed value is
        // the raw nanoTime.
        long dns = System.nanoTime() - dnsStartNanos;
        timings.append("dns:").append(dns / 1000000);
        timings.append(",");
    }

    // secure connect start
    @Override
    public void o(){
        secureStartNanos = System.nanoTime();
    }

    // secure connect end
    @Override
    public void n(){
        long secure = System.nanoTime() - secureStartNanos;
        timings.append("secure:").append(secure / 1000000);
        timings.append(",");
    }

    // connect start
    @Override
    public void d(){
        connectStartNanos = System.nanoTime();
    }

    // connect end
    @Override
    public void c(){
        long connect = System.nanoTime() - connectStartNanos;
        timings.append("connect:").append(connect / 1000000);
        timings.append(",");
    }

    // request headers start
    @Override
    public void i() {
        reqHeaderStartNanos = System.nanoTime();
    }

    // request headers end
    @Override
    public void h() {
        long reqHeader = System.nanoTime() - reqHeaderStartNanos;
        timings.append("reqHeader:").append(reqHeader / 1000000);
        timings.append(",");
    }

    // response headers start
    @Override
    public void m() {
        respHeaderStartNanos = System.nanoTime();
    }

    // response headers end
    @Override
    public void l() {
        long respHeader = System.nanoTime() - respHeaderStartNanos;
        timings.append("respHeader:").append(respHeader / 1000000);
        timings.append(",");
    }

    // response body start
    @Override
    public void k() {
        respBodyStartNanos = System.nanoTime();
    }

    // response body end
    @Override
    public void j() {
        long respBody = System.nanoTime() - respBodyStartNanos;
        timings.append("respBody:").append(respBody / 1000000);
        timings.append(",");
    }

    // call end: reports the collected timings
    @Override
    public void a(){
        long call = System.nanoTime() - callStartNanos;
        timings.append("total:").append(call / 1000000);
        timings.append(",");
        timings.append("url:").append(url);
        // The report is sent only while the listener is still reachable through the weak
        // reference.
        if (timingListener != null) {
            TimingListener listener = timingListener.get();
            if (listener != null) {
                listener.onTimingReport(timings.toString());
            }
        }
    }

}
