/*
 * Empty Jackson target; field auto-detection and ignoring unknown keys let any JSON object
 * deserialize into it.
 */
package app.usage;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationDto {
}
