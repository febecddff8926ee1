package com.selvavel.rest.servlet.filter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class ServletFiltersTest {

    @Test
    void processingModeHeaderBecomesARequestAttribute() throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        FilterChain chain = mock(FilterChain.class);
        HttpServletResponse response = mock(HttpServletResponse.class);
        when(request.getHeader("PROCESSING-MODE")).thenReturn("TRANSIENT");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            new ProcessingModeFilter().doFilter(request, response, chain);
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }

        verify(request).setAttribute("selvavel.processingMode", "TRANSIENT");
        verify(chain).doFilter(request, response);
    }

    @Test
    void jsonAndApplicationKeyAreRenderedIntoTheViewer() throws Exception {
        String page = new JsonToHtmlRepresentationFormatter("{\"a\":\"</script>\"}", "k\"1").process();

        assertThat(page).contains("applicationKey=\"k\\\"1\";", "{\"a\":\"\\u003c/script>\"}", "<pre id=\"json\">")
                .doesNotContain("_BODY_");
    }
}
