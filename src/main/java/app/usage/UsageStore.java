/*
 * Jackson model of the usage file. It holds a version number and a map of scores keyed by string,
 * and each score carries its current value, its last recommend score and its last validation check
 * time under single-letter JSON keys. A new store starts at version 0 with an empty mutable map,
 * and unknown keys are ignored when reading.
 */
package app.usage;

import app.text.TextBuilders;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsageStore {
    // JSON keys as stored in the usage files
    @JsonProperty("a")
    public int version;
    @JsonProperty("b")
    public Map<String, AppScore> appScores;
    
    public UsageStore() {
    	this.version = 0;
    	this.appScores = new HashMap<String, AppScore>();
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppScore {
    	@JsonProperty("b")
    	public double lastRecommendScore;
    	@JsonProperty("c")
    	public long lastValidationCheckTime;
        @JsonProperty("a")
        public double score;

        @Override
		public String toString() {
			final StringBuilder builder = TextBuilders.startBuilder("score:");
			// The launching and recommend times always print as 0 because the class has no fields
			// for them.
			builder.append(score)
					.append(", lastLaunchingTime:").append(0L)
					.append(", lastRecommendTime:").append(0L)
					.append(", lastRecommendScore:").append(lastRecommendScore)
					.append(", lastValidationCheckTime:").append(lastValidationCheckTime);
			
			return builder.toString();
		}
    }
}
