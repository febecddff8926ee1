/*
 * RestPageRequest takes page size then current page as strings. The tests show null giving
 * defaults of 5 and 1, and the page size being capped.
 */
package com.selvavel.rest.pagination;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import org.junit.jupiter.api.Test;

public class RestPageRequestTest {

    @Test
    public void testParametersIntegers() {

        RestPageRequest request = new RestPageRequest("7", "3");
        int pageSize = request.getPageSize();
        int currentPage = request.getCurrentPage();
        assertThat(pageSize, is(7));
        assertThat(currentPage, is(3));

    }

    @Test
    public void testParametersNulls() {

        RestPageRequest request = new RestPageRequest(null, null);
        int pageSize = request.getPageSize();
        int currentPage = request.getCurrentPage();
        assertThat(pageSize, is(5));
        assertThat(currentPage, is(1));

    }

    @Test
    public void testPageSizeTooLarge() {
        RestPageRequest restPageRequest = new RestPageRequest("2500", null);
        // A page size above the limit is lowered to 2000 rather than rejected: 2500 becomes 2000.
        assertThat(restPageRequest.getPageSize(), is(2000));
    }

}
