/*
 * Describes the intended behavior of the filter that renders JSON responses as HTML. A fake
 * downstream chain writes a JSON body with a +json content type, and the filter's output should
 * contain an <html> tag. The only test is marked @Disabled, so it does not run. The request,
 * response and chain are mocks held in fields, and the response's writer is backed by a
 * StringWriter so that the written text can be read back.
 */
package com.selvavel.rest.servlet.filter;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class JsonToHtmlTransformerFilterTest {

	protected final static String SAMPLE_JSON_STRING = "{\"id\":\"123\"}";

	private ServletRequest requestMock = Mockito.mock(HttpServletRequest.class);
	private ServletResponse responseMock = Mockito.mock(HttpServletResponse.class);
	private FilterChain filterChainMock = Mockito.mock(FilterChain.class);

	@BeforeEach
	public void setupResponseMock() {
	}

	@Disabled
	@Test
	public void shouldTransformJsonBondyIntoHtml() throws Exception {
		// given
		final Filter filter = new JsonToHtmlTransformerFilter();
		final StringWriter responseBodyWriter = new StringWriter();
		final PrintWriter responseWriter = new PrintWriter(responseBodyWriter);
		// getWriter returns the same PrintWriter on every call, so anything written through the
		// original response lands in responseBodyWriter.
		Mockito.when(responseMock.getWriter()).thenReturn(responseWriter);
		// Fakes the downstream resource. It takes the response the filter passed on, the second
		// argument, sets a JSON content type and writes the sample body.
		Mockito.doAnswer(new Answer<FilterChain>() {

			public FilterChain answer(InvocationOnMock invocation) throws Throwable {
				ServletResponse servletResponse = (ServletResponse) invocation.getArguments()[1];
				// The +json suffix marks the kind of content type the filter is expected to
				// transform.
				servletResponse.setContentType("application/example+json");
				((ServletResponse) servletResponse).getWriter().write(SAMPLE_JSON_STRING);
				return null;
			}
		}).when(filterChainMock).doFilter(ArgumentMatchers.any(ServletRequest.class), ArgumentMatchers.any(ServletResponse.class));

		// when
		filter.doFilter(requestMock, responseMock, filterChainMock);

		// then
		final String responseBody = responseBodyWriter.toString();
		// Only the presence of an <html> tag is asserted, not how the JSON fields were rendered
		// inside it.
		MatcherAssert.assertThat(responseBody, Matchers.containsString("<html>"));
	}
}
