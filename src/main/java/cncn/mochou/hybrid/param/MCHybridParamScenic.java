/*
 * Scenic spot location filled from JSON; the coordinates stay strings, and with no setters only
 * deserialization fills them.
 */
package cncn.mochou.hybrid.param;

/**
 * 景区位置：{"name","latitude","longitude"}
 */
public class MCHybridParamScenic {
    private String name;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
