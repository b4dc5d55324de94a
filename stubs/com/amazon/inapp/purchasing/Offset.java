// Stand-in for Amazon's in-app purchasing updates offset.
package com.amazon.inapp.purchasing;

public enum Offset
{
    BEGINNING
}
