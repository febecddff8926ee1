package c8y.ua.data;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An input or output argument of a method: its definition and, in a call, its value as text.
 */
@Data
@NoArgsConstructor
public class MethodArgument {

    private String name;

    private String description;

    private String dataType;

    private String dataTypeId;

    private int arrayDimension;

    private String value;

    /**
     * Copies the definition; the value is left out.
     */
    public MethodArgument(MethodArgument definition) {
        this.name = definition.name;
        this.description = definition.description;
        this.dataType = definition.dataType;
        this.dataTypeId = definition.dataTypeId;
        this.arrayDimension = definition.arrayDimension;
    }
}
