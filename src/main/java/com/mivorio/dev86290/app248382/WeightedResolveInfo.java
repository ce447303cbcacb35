/*
 * Pairs a ResolveInfo with a mutable float weight. Ordering, equality and hashing all use only the
 * weight's bit pattern, so two entries with equal weights count as equal whatever their
 * ResolveInfo.
 */
package com.mivorio.dev86290.app248382;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

    public final ResolveInfo resolveInfo;
    public float weight;
    final RankerHost owner;

    public WeightedResolveInfo(RankerHost owner, ResolveInfo resolveInfo) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }


    @Override
    public final int compareTo(final Object o) {
        // Subtracts this weight's bits from the other's, which gives descending order for
        // non-negative weights. Weights 1.0 and 2.0 have bits 0x3F800000 and 0x40000000, so the
        // 1.0 entry compares greater and sorts after.
        return Float.floatToIntBits(((WeightedResolveInfo)o).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if (getClass() != o.getClass())
        {
            return false;
        }
        WeightedResolveInfo other = (WeightedResolveInfo) o;
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
        {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same weight bits as equals, so equal entries hash alike.
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        // resolveInfo must be non-null here, or toString throws.
        stringBuilder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1f shows as a long expansion
        // rather than 0.1.
        stringBuilder.append("; weight:").append(new BigDecimal(weight));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

}
