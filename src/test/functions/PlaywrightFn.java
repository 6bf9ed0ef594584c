/*
 * Playwright test function: renders text into the given page and writes the title, the text,
 * whether the browser is the previous call's, and its open context count, joined by colons.
 */
import com.catalyst.browserlogic.PlaywrightHandler;
import com.microsoft.playwright.Browser;
import com.microsoft.playwright.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlaywrightFn implements PlaywrightHandler {
	/**
	 * Static, so it persists between calls while the class stays loaded; it starts null, so the
	 * first call reports false.
	 */
	static Browser previous;

	public void runner(HttpServletRequest request, HttpServletResponse response, Page page) throws Exception {
		if (request.getParameter("fail") != null) {
			throw new IllegalStateException("playwright failure");
		}
		page.setContent("<title>PW</title><p id=t>" + request.getParameter("text") + "</p>");
		Browser browser = page.context().browser();
		response.getWriter().write(page.title() + ":" + page.textContent("#t") + ":" + (browser == previous) + ":" + browser.contexts().size());
		previous = browser;
	}
}
