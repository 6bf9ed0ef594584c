/*
 * Wraps every request except the health check and /init in a per-thread context built from the
 * request by ServerUtil.setZCThreadLocal, and removes that context once the rest of the chain
 * finishes. Outside development mode, a failure to build the context ends the request with an
 * internal-server-error response carrying the stack trace, and the servlet is never reached. The
 * init and destroy hooks do nothing.
 */
package com.torvilia.main.server;

import com.torvilia.main.util.CommonProperties;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ThreadLocalFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String requestURI = request.getRequestURI();
        switch(requestURI) {
            case ServerConstants.RUOK:
            // These two paths pass straight through with no per-request context set or removed.
            case "/init": filterChain.doFilter(servletRequest, servletResponse);
                break;
            default:
                String isDev = System.getProperty("isDev");
                // Boolean.valueOf is true only for the text true in any case, so isDev unset or
                // set to yes still builds the context, while isDev=TRUE skips it.
                if(isDev == null || Boolean.valueOf(isDev).equals(false)) {
                    try {
                        ServerUtil.setZCThreadLocal(request);
                    } catch (Exception exception) {
                        String message = CommonProperties.getStackTraceAsString(exception);
                        Integer statusCode = ServerException.EXCEPTION_MESSAGE.INTERNAL_SERVER_ERROR.getStatusCode();
                        try {
                            ServerUtil.sendErrorResponse(message, statusCode, (HttpServletResponse) servletResponse);
                        } catch (Exception errorException) {
                            throw new ServletException(errorException);
                        }
                        // the error is the answer: the function does not run without its context
                        return;
                    }
                }
                try {
                    // The finally clears the context even when the chain throws, so the thread
                    // does not keep this request's context afterwards; in development mode the
                    // removal still runs although nothing was set.
                    filterChain.doFilter(servletRequest, servletResponse);
                } finally {
                    ServerUtil.removeZCThreadLocal();
                }
                break;
        }
    }

    @Override
    public void destroy() {
    }

}
