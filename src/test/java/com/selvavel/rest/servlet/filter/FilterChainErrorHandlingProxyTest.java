/*
 * Tests that the proxy runs its own filter list as a virtual chain. The hidden-method filter,
 * listed first, swaps the request method for the filters that follow. A POST carrying
 * X-HTTP-METHOD: PUT should reach the second, mocked filter as an HttpServletRequestWrapper that
 * reports PUT. The outer FilterChain and the response are bare mocks, and only the request
 * reaching the second filter is inspected.
 */
package com.selvavel.rest.servlet.filter;

import com.google.common.collect.Lists;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.springframework.mock.env.MockEnvironment;

public class FilterChainErrorHandlingProxyTest {

	private final HiddenHttpMethodFilter hiddenHttpMethodFilter = new HiddenHttpMethodFilter();
	private final Filter anotherFilter = Mockito.mock(Filter.class);
	
	/**
	 * The list order matters here, because the hidden-method filter must precede anotherFilter for
	 * the wrapped request to reach it.
	 */
	private final FilterChainErrorHandlingProxy filterChainProxy = new FilterChainErrorHandlingProxy(new MockEnvironment(), Lists.<Filter>newArrayList(hiddenHttpMethodFilter, anotherFilter));
	
	@Test
	public void shouldExecuteFilterInVirtualChain() throws ServletException, IOException {
		//given
		HttpServletRequest request = mockRequest();
		// The header names the override method, while the underlying request still reports POST.
		Mockito.doReturn("PUT").when(request).getHeader("X-HTTP-METHOD");
		Mockito.doReturn("POST").when(request).getMethod();
		
		//when
		filterChainProxy.doFilterInternal(request , Mockito.mock(HttpServletResponse.class), Mockito.mock(FilterChain.class));
		//then
		ArgumentCaptor<HttpServletRequest> requestCaptor = ArgumentCaptor.forClass(HttpServletRequest.class);
		// anotherFilter is a bare mock that never calls onward, so the virtual chain stops there
		// and only its received request is captured.
		Mockito.verify(anotherFilter).doFilter(requestCaptor.capture(), Mockito.any(ServletResponse.class), Mockito.any(FilterChain.class));
		HttpServletRequest capturedRequest = requestCaptor.getValue();
		Assertions.assertThat(capturedRequest).isInstanceOf(HttpServletRequestWrapper.class);
		Assertions.assertThat(capturedRequest.getMethod()).isEqualTo("PUT");
		
		
	}
	
	private HttpServletRequest mockRequest() {
		HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
		// An unstubbed Mockito mock would return null for getRequestURL, so the empty buffer gives
		// any caller a usable value.
		Mockito.doReturn(new StringBuffer()).when(request).getRequestURL();
		return request;
	}

}
