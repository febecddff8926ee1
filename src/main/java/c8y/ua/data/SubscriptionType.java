package c8y.ua.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How the values of mapped nodes are taken: "None", "CyclicRead" at a rate, or "Subscription" with
 * its parameters.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubscriptionType {

    public static final String NONE = "None";

    private String type;

    private CyclicReadParameters cyclicReadParameters;

    private SubscriptionParameters subscriptionParameters;

    public static SubscriptionType none() {
        return new SubscriptionType(NONE, null, null);
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CyclicReadParameters {

        /**
         * Seconds between two reads.
         */
        private Integer rate;
    }
}
