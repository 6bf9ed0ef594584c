/*
 * Advanced IO test function: echoes the method, the q parameter and the raw body as plain text
 * with status 202.
 */
import com.catalyst.advanced.CatalystAdvancedIOHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdvancedFn implements CatalystAdvancedIOHandler {
	public void runner(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// String(byte[]) decodes the body with the platform default charset.
		String body = new String(request.getInputStream().readAllBytes());
		response.setStatus(202);
		response.setContentType("text/plain");
		response.getWriter().write(request.getMethod() + " q=" + request.getParameter("q") + " body=" + body);
	}
}
