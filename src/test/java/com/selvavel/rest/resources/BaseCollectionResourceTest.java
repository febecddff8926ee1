/*
 * Checks how the base collection resource turns query parameters into a page request. It covers
 * the defaults for blank values and the error for a non-numeric page.
 */
package com.selvavel.rest.resources;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvavel.model.pagination.PageRequest;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.UriInfo;

import org.junit.jupiter.api.Test;

class BaseCollectionResourceTest {

    /**
     * An empty anonymous subclass is enough to reach the shared page-request logic.
     */
    private final BaseCollectionResource resource = new BaseCollectionResource() {
    };

    /**
     * Arguments alternate name then value; an odd count would index past the end of the array.
     */
    private PageRequest pageOf(String... query) {
        MultivaluedHashMap<String, String> params = new MultivaluedHashMap<>();
        for (int i = 0; i < query.length; i += 2) {
            params.add(query[i], query[i + 1]);
        }
        UriInfo uriInfo = mock(UriInfo.class);
        when(uriInfo.getQueryParameters()).thenReturn(params);
        return resource.preparePageRequest(uriInfo);
    }

    @Test
    void queryParametersBecomeAPageRequest() {
        PageRequest page = pageOf("pageSize", "20", "currentPage", "3", "withTotalPages", "true");
        assertThat(page.getPageSize()).isEqualTo(20);
        assertThat(page.getCurrentPage()).isEqualTo(3);
        assertThat(page.isWithTotalPages()).isTrue();

        // Blank values fall back to page size 5, page 1 and no total pages.
        PageRequest defaults = pageOf("pageSize", " ", "withTotalPages", " ");
        assertThat(defaults.getPageSize()).isEqualTo(5);
        assertThat(defaults.getCurrentPage()).isEqualTo(1);
        assertThat(defaults.isWithTotalPages()).isFalse();
        // A value that is not a number fails with a message naming both the value and the
        // parameter.
        assertThatThrownBy(() -> pageOf("currentPage", "x")).hasMessage("Invalid value 'x' for param currentPage!");
    }
}
