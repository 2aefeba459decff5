/*
 * Holds one URL string that is set at construction and only read afterwards.
 */
package cncn.mochou.hybrid.db;

public class MCHybridUrl {
    private String url;

    public MCHybridUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
