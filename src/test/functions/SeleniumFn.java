/*
 * Selenium test function: loads a page built from the text parameter into the given driver and
 * writes its title and element t's text, joined by a colon; fail throws before the driver is used.
 */
import com.catalyst.browserlogic.SeleniumHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openqa.selenium.By;
import org.openqa.selenium.chrome.ChromeDriver;

public class SeleniumFn implements SeleniumHandler {
	public void runner(HttpServletRequest request, HttpServletResponse response, ChromeDriver driver) throws Exception {
		if (request.getParameter("fail") != null) {
			throw new IllegalStateException("selenium failure");
		}
		driver.get("data:text/html,<title>Sel</title><p id=t>" + request.getParameter("text") + "</p>");
		response.getWriter().write(driver.getTitle() + ":" + driver.findElement(By.id("t")).getText());
	}
}
