/*
 * A one-method contract that takes the applicable weighted entries and the usage records, and
 * returns nothing.
 */
package com.mivorio.dev86290.app248382;

import java.util.List;

interface Ranker {
	void rank(List<WeightedResolveInfo> applicable, List<UsageRecord> history);
}
