// Stand-in for Amazon's in-app purchasing catalogue item.
package com.amazon.inapp.purchasing;

/**
 * Unlike Amazon's Item, this stub has no getItemType or getSmallIconUrl.
 */
public class Item
{
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    Item(String sku, String title, String description, String price)
    {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku()
    {
        return sku;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getPrice()
    {
        return price;
    }
}
