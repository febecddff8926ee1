package c8y.ua.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The monitoring parameters of a subscription to a node's value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubscriptionParameters {

    private Integer samplingRate;

    private Integer queueSize;

    private String deadbandType;

    private Double deadbandValue;

    private String dataChangeTrigger;

    private Boolean discardOldest;
}
