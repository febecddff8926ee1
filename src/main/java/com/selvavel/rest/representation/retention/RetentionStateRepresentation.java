/*
 * Describes retention status: which node manages it and until when, the current state, and the
 * current and previous runs as nested run representations. Lombok generates the other accessors
 * and constructors, while the expiration getter is written out to carry a DateTimeConverter
 * annotation.
 */
package com.selvavel.rest.representation.retention;

import com.selvavel.model.DateTimeConverter;
import com.selvavel.model.retention.RetentionState;
import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.joda.time.DateTime;
import org.svenson.converter.JSONConverter;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RetentionStateRepresentation extends AbstractExtensibleRepresentation {

    private String managerNodeIP;
    private DateTime managerExpirationTime;
    private RetentionState.RetentionStateType state;
    /**
     * Nested runs bring their own converter-annotated time getters, so their times are converted
     * along with this object.
     */
    private RetentionRunRepresentation currentRun;
    private RetentionRunRepresentation previousRun;

    @JSONConverter(type = DateTimeConverter.class)
    public DateTime getManagerExpirationTime() {
        return managerExpirationTime;
    }
}
