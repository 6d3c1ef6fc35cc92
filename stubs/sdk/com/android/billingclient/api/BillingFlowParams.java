/*
 * Stand-in for Google Play Billing's BillingFlowParams (the billing library is not served here):
 * the one product a billing flow buys (as SkuDetails or as ProductDetails with its offer) and the
 * obfuscated ids that come back on its Purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private final String productId;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    private BillingFlowParams(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductId() {
        return productId;
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private List<ProductDetailsParams> productDetailsParamsList;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public BillingFlowParams build() {
            String productId;
            if (skuDetails != null && productDetailsParamsList == null) {
                productId = skuDetails.getSku();
            } else if (skuDetails == null && productDetailsParamsList != null && productDetailsParamsList.size() == 1) {
                productId = productDetailsParamsList.get(0).productDetails.getProductId();
            } else {
                throw new IllegalArgumentException("Set either SkuDetails or one ProductDetailsParams");
            }
            return new BillingFlowParams(productId, obfuscatedAccountId, obfuscatedProfileId);
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** Needed for a subscription: the token of one of its offers. */
            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                if (productDetails == null) {
                    throw new IllegalArgumentException("ProductDetails must be set");
                }
                if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())
                        && !ProductDetails.offerToken(productDetails.getProductId()).equals(offerToken)) {
                    throw new IllegalArgumentException("A subscription needs the token of one of its offers");
                }
                // The offer token is only checked here and then dropped, whereas the real class
                // keeps it so the flow buys that offer.
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
