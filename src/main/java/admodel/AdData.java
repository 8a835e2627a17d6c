package admodel;

import java.util.List;

/**
 * One ad of an ad response: the banner HTML with its size and rank, the impression tracking URLs,
 * the status ("isad", "noad" or "error") and template code, as TelvaTraHelper.parseAds reads
 * them; adFormat and omSdkJs are set by the banner view.
 */
public class AdData {
    public String html;
    /** Banner size in dp; -1 when the response gives none. */
    public int width = -1;
    public int height = -1;
    public int rank;
    public List<String> trackingUrls;
    public String status;
    public String templateCode;
    public String adFormat;
    public String omSdkJs;
}
