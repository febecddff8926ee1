/*
 * Checks that the JSON viewer page holds the application key with its quote escaped and the JSON
 * with its opening angle bracket escaped, with no placeholder left, and that Spring can build the
 * processing-mode filter as a bean.
 */
package com.selvavel.rest.servlet.filter;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ServletFiltersTest {

    @Test
    void jsonAndApplicationKeyAreRenderedIntoTheViewer() throws Exception {
        String page = new JsonToHtmlRepresentationFormatter("{\"a\":\"</script>\"}", "k\"1").process();

        assertThat(page).contains("applicationKey=\"k\\\"1\";", "{\"a\":\"\\u003c/script>\"}", "<pre id=\"json\">")
                .doesNotContain("_BODY_");
    }

    @Test
    void processingModeFilterIsCreatedAsASpringBean() {
        // Try-with-resources closes the context, and with it the bean, when the test ends.
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext(ProcessingModeFilter.class)) {
            assertThat(spring.getBean(ProcessingModeFilter.class)).isNotNull();
        }
    }
}
