/*
 * Checks SkuEnum's per-unit price formatting, its discount, and its lookup by product id. each()
 * attaches a SkuDetails with the given price text to an enum constant and reads back the per-unit
 * price. The constants are shared, so each call overwrites the details that later assertions read.
 */
package com.android.mobo.billing;

import static com.android.mobo.billing.SkuProduct.SkuEnum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.SkuDetails;

import org.junit.Test;

public class SkuProductTest {

    private static String each(SkuProduct.SkuEnum e, String price) {
        e.setInfo(new SkuDetails(e.name(), price));
        return e.getEachPrice();
    }

    @Test
    public void pricesFollowTheCommentsExamplesAndDiscountComparesWithWeek() {
        assertEquals("12.5 TL", each(WEEK, "12.50 TL"));
        assertEquals("12.50 TL", WEEK.getTotalPrice());
        assertEquals("$1.99", each(WEEK, "$1.99"));
        assertEquals("$1.16", each(MONTH, "$4.99"));
        // The 41% is read right after WEEK was set to $1.99 and MONTH to $4.99, so it depends on
        // those two prices. WEEK itself has no discount.
        assertEquals("SAVE 41%", MONTH.getDiscount());
        assertNull(WEEK.getDiscount());
    }

    @Test
    public void eachPriceKeepsNoOneOrTwoDecimalsBySizeOnBothSignSides() {
        // 150.75 TL keeps no decimals and 2.25 TL keeps two. The comma in $1,299.00 is dropped.
        // $12.59 is cut, not rounded, to $12.5. YEAR at $300.00 gives $5.75.
        assertEquals("150 TL", each(WEEK, "150.75 TL"));
        assertEquals("2.25 TL", each(WEEK, "2.25 TL"));
        assertEquals("$1299", each(WEEK, "$1,299.00"));
        assertEquals("$12.5", each(WEEK, "$12.59"));
        assertEquals("$5.75", each(YEAR, "$300.00"));
    }

    @Test
    public void getSkuMapsTheThreeIdsAndNoIdToNull() {
        assertEquals(WEEK, SkuProduct.SkuEnum.getSku(SkuProduct.Sub1Week));
        assertEquals(MONTH, SkuProduct.SkuEnum.getSku(SkuProduct.SubMonthly));
        assertEquals(YEAR, SkuProduct.SkuEnum.getSku(SkuProduct.SubYearly));
        // Both a null id and an empty id give null rather than a constant.
        assertNull(SkuProduct.SkuEnum.getSku(null));
        assertNull(SkuProduct.SkuEnum.getSku(""));
    }
}
