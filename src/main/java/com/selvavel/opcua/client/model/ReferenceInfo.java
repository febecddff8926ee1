/*
 * Describes one reference from a node to a target node: ids, display labels, the target's browse
 * name, and direction and hierarchy flags. Equality ignores both labels and the hierarchical flag,
 * so it rests on referenceId, targetId, targetBrowseName and inverse.
 */
package com.selvavel.opcua.client.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ReferenceInfo implements Serializable {
    private String referenceId;
    private String targetId;
    @EqualsAndHashCode.Exclude
    private String referenceLabel;
    @EqualsAndHashCode.Exclude
    private String targetLabel;
    private String targetBrowseName;
    private boolean inverse;
    @EqualsAndHashCode.Exclude
    private boolean hierarchical;

    /**
     * Labels and targetBrowseName stay null here; the next constructor sets the browse name but
     * still leaves both labels null.
     */
    public ReferenceInfo(String referenceId, String targetId, boolean inverse, boolean hierarchical) {
        this.referenceId = referenceId;
        this.targetId = targetId;
        this.inverse = inverse;
        this.hierarchical = hierarchical;
    }

    public ReferenceInfo(String referenceId, String targetId, String targetBrowseName, boolean inverse, boolean hierarchical) {
        this.referenceId = referenceId;
        this.targetId = targetId;
        this.targetBrowseName = targetBrowseName;
        this.inverse = inverse;
        this.hierarchical = hierarchical;
    }
}
