/*
 * Holds the three subscription SKU ids and an enum that turns a store price string into a per-week
 * price and a savings label. setInfo must run on a constant before its getters return values, and
 * getDiscount reads WEEK's per-week number, so WEEK needs filling first. The enum constants are
 * single shared instances, so values set once are seen everywhere.
 */
package com.android.mobo.billing;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

public class SkuProduct {

    public enum SkuEnum {
        WEEK("Week"),
        MONTH("Month"),
        YEAR("Year");
        /**
         * Per-week numeric price; it stays 0 until setInfo runs.
         */
        private float eachPriceNum;
        private String periodDes;
        private String totalPrice;
        private String eachPrice;
        /**
         * Cached once computed and never cleared, so a later setInfo does not refresh it.
         */
        private String disCount;
        public String getPeriodDes() {
            return periodDes;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public String getEachPrice() {
            return eachPrice;
        }

        public void setInfo(SkuDetails skuDetail){
            if(skuDetail ==null){
                return;
            }
            totalPrice = skuDetail.getPrice().trim();
            computEachPrice();
        }

        /**
         * Splits the price into currency text and a number, then divides the number by the weeks
         * in the period. With a leading digit, the text after the last digit is the currency;
         * otherwise, the text before the first digit found from index 1 is. Commas are removed
         * before parsing. Example for MONTH with "$9.99": currency "$", number 9.99, 9.99/4.28 ≈
         * 2.334, cut to two decimals gives "$2.33".
         */
        private void computEachPrice() {
            int len = totalPrice.length();
            boolean head = Character.isDigit(totalPrice.charAt(0));
            if(head) {
                int i;
                for (i = len - 1; i >= 0; i--) {
                    if (Character.isDigit(totalPrice.charAt(i))) {
                        break;
                    }
                }
                eachPrice = totalPrice.substring(i + 1);
                eachPriceNum = Float.parseFloat(totalPrice.substring(0, i + 1).replace(",",""));
            }else{
                int i;
                for (i = 1; i < len; i++) {
                    if (Character.isDigit(totalPrice.charAt(i))) {
                        break;
                    }
                }
                eachPrice = totalPrice.substring(0, i);
                eachPriceNum = Float.parseFloat(totalPrice.substring(i).replace(",",""));
            }
            // Convert the period price to a price per week
            float week = 1;
            switch (this){
                case MONTH:
                    week=4.28f;
                    break;
                case YEAR:
                    week=52.14f;
                    break;
                default:
                    break;

            }
            eachPriceNum = eachPriceNum/week;
            if(head){
                // Precision depends on size, and the value is truncated, not rounded: 123.7 gives
                // 123, 12.37 gives 12.3, and 2.339 gives 2.33.
                if(eachPriceNum>=100){
                    eachPrice = (int)eachPriceNum + eachPrice;
                }else if(eachPriceNum >=10){
                    eachPrice = (int)(eachPriceNum*10)/10f + eachPrice;
                }else {
                    eachPrice = (int)(eachPriceNum*100)/100f + eachPrice;
                }
            }else {
                if(eachPriceNum>=100){
                    eachPrice = eachPrice + (int)eachPriceNum;
                }else if(eachPriceNum >=10){
                    eachPrice = eachPrice + (int)(eachPriceNum*10)/10f;
                }else {
                    eachPrice = eachPrice + (int)(eachPriceNum*100)/100f;
                }
            }
        }

        public String getDiscount() {
            if (this == WEEK) {
                return null;
            }
            if(TextUtils.isEmpty(disCount)) {
                // Example: WEEK at 2.99 per week and MONTH at about 2.334 per week give 100 −
                // 78.06 = 21.94, which is cast down to "SAVE 21%".
                disCount = "SAVE " + (int)(100 - (eachPriceNum*100 / WEEK.eachPriceNum)) + "%";
            }
            return disCount;
        }

        /**
         * A null or empty id gives null, and any id other than the week and month ids maps to
         * YEAR.
         */
        public static SkuEnum getSku(String sku) {
            SkuEnum enumSku;
            if (TextUtils.isEmpty(sku)) {
                enumSku = null;
            } else {
                switch (sku) {
                    case SkuProduct.Sub1Week:
                        enumSku = WEEK;
                        break;
                    case SkuProduct.SubMonthly:
                        enumSku = MONTH;
                        break;
                    default:
                        enumSku = YEAR;
                        break;
                }
            }
            return enumSku;
        }
        SkuEnum(String periodDes) {
            this.periodDes = periodDes;
        }
    }

    public static final String SubMonthly = "vemoji_month";
    public static final String SubYearly = "vemoji_year";
    public static final String Sub1Week = "vemoji_week";

}
