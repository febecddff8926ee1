package c8y.ua.data;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash use only browsePath and targetNodeId.
 */
@Data
@NoArgsConstructor
// Use "callSuper=true" to generate equals() and hashCode() that takes properties from based classes.
@EqualsAndHashCode(callSuper = false)
public class MappedTargetNode {

    /**
     * List of browse names that leads to the node
     */
    private List<String> browsePath;

    /**
     * Target node id
     */
    private String targetNodeId;

    public MappedTargetNode(List<String> browsePath, String targetNodeId) {
        // The list is stored by reference, so later changes to it by the caller show here.
        this.browsePath = browsePath;
        this.targetNodeId = targetNodeId;
    }
}
