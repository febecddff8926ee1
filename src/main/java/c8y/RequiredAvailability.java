package c8y;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The interval, in minutes, within which a device must send data to count as available.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RequiredAvailability implements Serializable {

    private Integer responseInterval;
}
