package c8y.ua.data;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A call of the method node nodeId with the given input arguments.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MethodRequest {

    private String nodeId;

    private List<MethodArgument> arguments = new ArrayList<>();
}
