package c8y.ua.data;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Overrides the subscription of the node at a browse path.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BrowsePathSubscription implements BrowsePathProperty {

    private List<String> browsePath;

    private SubscriptionType subscriptionType;
}
