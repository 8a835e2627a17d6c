/*
 * Lowers the usage scores in a UsageStore as time passes. decayScores walks every entry of
 * store.appScores and decays positive scores that were not checked within the last day. It stamps
 * each decayed entry with the check time and pulls its last recommend score down to at most the
 * new score. Entries are changed in place, and the method returns whether any of them changed.
 */
package app.usage;

import android.content.ComponentName;

import app.usage.UsageStore.AppScore;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

public class ScoreDecayer {
	
	public static class DecaySnapshot {
		public long startTime;
		public long lastDecayTime;
		public long endTime;
		public long decayIntervalMillis;
		public ComponentName[] componentNames;
	}

	public static interface DecayCallback {
	}

	public UsageStore store;
	public DecayCallback callback;

	public boolean decayScores(long time, double deadlineRatio) {
		boolean decayed = false;

		final Map<String, AppScore> appScores = store.appScores;

		for (String componentName : appScores.keySet()) {
			final AppScore appScore = appScores.get(componentName);
			Objects.requireNonNull(appScore);
			final long lastValidationCheckTime = appScore.lastValidationCheckTime;
			long agePeriod = time;
			// only positive scores older than three days decay
			if (agePeriod <= 259200000L || !(appScore.score > 0.0))
				continue;

			long elapsed = 0;
			// A zero check time counts as never checked: elapsed stays zero and the whole time
			// value becomes the decay period. A check time later than time makes elapsed negative,
			// and the one-day skip below catches that case.
			if (lastValidationCheckTime > 0)
				elapsed = time - lastValidationCheckTime;

			// skip scores already checked within the last day
			if (elapsed <= 86400000L && elapsed != 0)
				continue;

			if (elapsed == 0)
				elapsed = agePeriod;
			if (agePeriod >= elapsed)
				agePeriod = elapsed;

			// elapsed time in three-day units, scaled by half the ratio
			double deltaScore = agePeriod / 2.592E08 * deadlineRatio * 0.5;
			double appDeadlineScore = appScore.score - deltaScore;

			if (appDeadlineScore < 0)
				appDeadlineScore = 0;

			appScore.score = appDeadlineScore;
			appScore.lastValidationCheckTime = time;

			double lastRecommendScore = appScore.lastRecommendScore;
			// Lowers lastRecommendScore in whole deltaScore steps until it is no longer above the
			// new score, then clamps the result at zero.
			while (appScore.score < lastRecommendScore) {
				lastRecommendScore -= deltaScore;
			}
			lastRecommendScore = lastRecommendScore < 0 ? 0 : lastRecommendScore;
			appScore.lastRecommendScore = lastRecommendScore;

			decayed = true;
		}

		return decayed;
	}

	public class ScoreComparator implements Comparator<String> {
		public Map<String, AppScore> scores;

		public ScoreComparator(Map<String, AppScore> scores) {
			this.scores = scores;
		}

		@Override
		public int compare(String packageName1, String packageName2) {
			AppScore score1 = scores.get(packageName1);
			AppScore score2 = scores.get(packageName2);
			Objects.requireNonNull(score1);
			Objects.requireNonNull(score2);

			return 0;
		}
	}
}
