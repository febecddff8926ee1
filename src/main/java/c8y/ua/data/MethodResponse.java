package c8y.ua.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * The status of a method call and its output arguments.
 */
@Data
@NoArgsConstructor
public class MethodResponse {

    private StatusCode statusCode;

    private List<MethodArgument> results = new ArrayList<>();

    public void addResult(MethodArgument result) {
        results.add(result);
    }
}
