package c8y;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether a device was heard from within its required interval, and when it last was.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Availability implements Serializable {

    private String status;

    private String lastMessage;
}
