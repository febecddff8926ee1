/*
 * Holds the result of one retention run as a Lombok bean: the number of removed documents plus
 * start and finish times. The two getters are written out so they carry svenson converter
 * annotations for their Joda times.
 */
package com.selvavel.rest.representation.retention;

import com.selvavel.model.DateTimeConverter;
import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.joda.time.DateTime;
import org.svenson.converter.JSONConverter;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RetentionRunRepresentation extends AbstractExtensibleRepresentation {

    /**
     * Starts at 0 only through the no-args constructor; the all-args constructor stores whatever
     * it is given, null included.
     */
    private Long removedDocuments = 0L;
    private DateTime startTime;
    private DateTime finishTime;

    @JSONConverter(type = DateTimeConverter.class)
    public DateTime getStartTime() {
        return startTime;
    }
    @JSONConverter(type = DateTimeConverter.class)
    public DateTime getFinishTime() {
        return finishTime;
    }
}
