/*
 * Stand-in for the ad SDK (ad.mobo.base / ad.mobo.common): no ad network is reached here.
 */
package ad.mobo.common.request;

import ad.mobo.base.bean.PullInfos;

public class AdRequestHelper {

    /**
     * The unit ids of the ad networks, in the order given; an empty one means no such network.
     */
    public static String[] getAdBaseInfos(String admobId, String facebookId, String thirdId, String fourthId) {
        return new String[]{admobId, facebookId, thirdId, fourthId};
    }

    public static PullInfos getPullInfos(String slotId, int count, String[] unitIds) {
        return new PullInfos(slotId, count, unitIds);
    }
}
