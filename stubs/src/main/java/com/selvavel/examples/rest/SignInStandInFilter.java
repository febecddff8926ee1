package com.selvavel.examples.rest;

import com.selvavel.common.context.SelvavelContext;
import com.selvavel.common.context.SelvavelContextAttribute;
import com.selvavel.common.context.SelvavelContextService;
import com.selvavel.model.user.CurrentUser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Stand-in for the platform's sign-in, which is not rebuilt here. It checks no password: it takes
 * the tenant and user from a Basic Authorization header of the form "tenant/user:password" and runs
 * the request within their context. A request without such a header runs outside any context.
 */
public class SignInStandInFilter extends OncePerRequestFilter {

    private final SelvavelContextService contextService;

    public SignInStandInFilter(SelvavelContextService contextService) {
        this.contextService = contextService;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            chain.doFilter(request, response);
            return;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        String login = credentials.split(":", 2)[0];
        int slash = login.indexOf('/');
        String tenantId = slash < 0 ? null : login.substring(0, slash);
        String username = login.substring(slash + 1);
        SelvavelContext context = new SelvavelContext(tenantId, username, null);
        context.set(SelvavelContextAttribute.CURRENT_USER_ATTR, new CurrentUser(username));
        contextService.enterContext(context);
        try {
            chain.doFilter(request, response);
        } finally {
            contextService.leaveContext();
        }
    }
}
