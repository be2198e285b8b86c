package com.velnodex.android.hls.analytic.advert;

/**
 * The price of an advert: value, currency and pricing model (CPM, CPC ...).
 */
public class Pricing
{
    private final String mValue;
    private final String mCurrency;
    private final String mPricingModel;

    public Pricing(String value, String currency, String pricingModel)
    {
        mValue = value;
        mCurrency = currency;
        mPricingModel = pricingModel;
    }

    public String getValue()
    {
        return mValue;
    }

    public String getCurrency()
    {
        return mCurrency;
    }

    public String getPricingModel()
    {
        return mPricingModel;
    }
}
