/*
 * Holds one OPC UA node as a serializable bean whose accessors, equality and builder come from
 * Lombok, with svenson annotations steering JSON mapping. Identity rests on the scalar fields
 * only: the reference, attribute, path and ancestor collections are left out of equals and
 * hashCode. The path and ancestor sets are created on first add, so a node may carry them as null
 * until then.
 */
package c8y.ua;

import com.selvavel.opcua.client.model.ReferenceInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.svenson.JSONProperty;
import org.svenson.JSONTypeHint;

/**
 * The builder skips the field initializers, so a built node has null references and attributes
 * unless the builder sets them; the no-args constructor does apply them.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder(toBuilder = true) // 'toBuilder' allows easier modifications of the built object
public class Node implements Serializable {
    private String nodeId;
    private int nodeClass;
    private String nodeClassName;
    private String browseName;
    @Deprecated
    private String browsePath;
    private String displayName;
    private String description;
    /**
     * Two nodes with the same id, class and names are equal even when their references, attributes
     * or paths differ.
     */
    @EqualsAndHashCode.Exclude
    private List<ReferenceInfo> references = new LinkedList<>();
    @EqualsAndHashCode.Exclude
    private Map<String, Object> attributes = new HashMap<>();
    @EqualsAndHashCode.Exclude
    private Set<List<String>> absolutePaths;
    @EqualsAndHashCode.Exclude
    private Set<List<String>> ancestorNodeIds; // always ids and not BrowseNames

    // Same as the all-args constructor, but without the deprecated browse path
    public Node(String nodeId, int nodeClass, String nodeClassName, String browseName, String displayName,
            String description, List<ReferenceInfo> references, Map<String, Object> attributes,
            Set<List<String>> absolutePaths, Set<List<String>> ancestorNodeIds) {
        this.nodeId = nodeId;
        this.nodeClass = nodeClass;
        this.nodeClassName = nodeClassName;
        this.browseName = browseName;
        this.displayName = displayName;
        this.description = description;
        this.references = references;
        this.attributes = attributes;
        this.absolutePaths = absolutePaths;
        this.ancestorNodeIds = ancestorNodeIds;
    }

    /**
     * Tells svenson to build each list element as a ReferenceInfo rather than a generic map when
     * reading JSON.
     */
    @JSONTypeHint(ReferenceInfo.class)
    public void setReferences(List<ReferenceInfo> references) {
        this.references = references;
    }

    /**
     * Lists compare by content, so adding an equal path twice leaves one entry in the set.
     */
    public void addAbsolutePath(List<String> absolutePath) {
        if (Objects.isNull(absolutePaths)) {
            absolutePaths = new HashSet<>(Collections.singleton(absolutePath));
        } else {
            absolutePaths.add(absolutePath);
        }
    }

    public void addAncestorNodeIds(List<String> ancestorNodeIds) {
        if (Objects.isNull(this.ancestorNodeIds)) {
            this.ancestorNodeIds = new HashSet<>(Collections.singleton(ancestorNodeIds));
        } else {
            this.ancestorNodeIds.add(ancestorNodeIds);
        }
    }

    public void setAbsolutePaths(Set<List<String>> absolutePaths) {
        this.absolutePaths = absolutePaths;
    }

    public void setAncestorNodeIds(Set<List<String>> ancestorNodeIds) {
        this.ancestorNodeIds = ancestorNodeIds;
    }

    public Set<List<String>> getAbsolutePaths() {
        return absolutePaths;
    }

    public Set<List<String>> getAncestorNodeIds() {
        return ancestorNodeIds;
    }

    /**
     * A null attribute map is left out of the JSON instead of being written as null.
     */
    @JSONProperty(ignoreIfNull = true)
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * The first path segment becomes the browse name: createTestNode("n1", "Root", "Pump") gives
     * browse name "Root" and the single path [Root, Pump]; an empty path leaves the browse name
     * null.
     */
    public static Node createTestNode(String id, String... path) {
        Node node = new Node();
        node.setNodeId(id);
        node.setAbsolutePaths(Collections.singleton(Arrays.asList(path)));
        if (path.length > 0) {
            node.setBrowseName(path[0]);
        }
        return node;
    }
}
