package c8y.ua.data;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A method node, the object it belongs to, and its arguments.
 */
@Data
@NoArgsConstructor
public class MethodDescription {

    private String nodeId;

    private String name;

    private String description;

    private String parentNodeId;

    private String parentName;

    private MethodArgument[] inputArguments;

    private MethodArgument[] outputArguments;
}
