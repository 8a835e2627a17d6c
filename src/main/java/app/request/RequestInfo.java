package app.request;

/** What an ad request was (LatencyReportTask reports it with its latency). */
public class RequestInfo {
    public String requestId;
    public String os;
    public Object adTypeGroup;
    public Boolean isVideo = Boolean.FALSE;
}
