/*
 * Weights each candidate app by its recent usage and then sorts the list in place with the
 * candidates' natural ordering. Every call clears the package-name map and zeroes each weight, so
 * nothing carries over from an earlier call.
 */
package com.mivorio.dev86290.app248382;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRanker implements Ranker {
	final RankerHost host;
	private final Map<String, WeightedResolveInfo> weights;

	AppRanker(RankerHost h) {
		this.host = h;
		this.weights = new HashMap<String, WeightedResolveInfo>();
	}

	public final void rank(List<WeightedResolveInfo> applicable, List<UsageRecord> history) {
		int size;
		weights.clear();
		size = applicable.size();
		for (int i = 0; i < size; i++) {
			WeightedResolveInfo info = applicable.get(i);
			info.weight = 0.0f;
			weights.put(info.resolveInfo.activityInfo.packageName, info);
		}
		// Newest records first; each older matching record counts 5% less
		float degrade = 1.0f;
		for (int index = history.size() - 1; index >= 0; index--) {
			UsageRecord record = history.get(index);
			WeightedResolveInfo weighted = weights.get(record.component.getPackageName());
			if (weighted != null) {
				// Three matching records of score 1, newest first, add 1.0, 0.95 and 0.9025, for a
				// weight of 2.8525.
				weighted.weight += record.score * degrade;
				degrade *= 0.95f;
			}
		}
		Collections.sort(applicable);
	}
}
