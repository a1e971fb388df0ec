/*
 * Stand-in for the ad SDK (ad.mobo.base / ad.mobo.common): no ad network is reached here.
 */
package ad.mobo.base.bean;

/**
 * What one ad pull asks for: the app's ad slot, how many ads, and the networks' unit ids.
 */
public class PullInfos {
    public final String slotId;
    public final int count;
    public final String[] unitIds;

    public PullInfos(String slotId, int count, String[] unitIds) {
        this.slotId = slotId;
        this.count = count;
        this.unitIds = unitIds;
    }
}
