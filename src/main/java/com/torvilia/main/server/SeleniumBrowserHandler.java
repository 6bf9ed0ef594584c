package com.torvilia.main.server;

import java.io.IOException;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Keeps one headless Chrome and its driver service per process, shared by all SeleniumFlavour
 * invocations.
 */
class SeleniumBrowserHandler {

	private static ChromeDriver driver = null;
	private static ChromeDriverService driverService = null;

	static ChromeDriverService getChromeDriverService() throws IOException {

		ChromeDriver probedDriver = driver;
		try {
			if (probedDriver != null) {
				// probe the running browser; a failure means it has to be restarted
				probedDriver.getTitle();
				return driverService;
			}
		} catch (Exception e) {
			synchronized (SeleniumBrowserHandler.class) {
				// Unless another caller has restarted it already, the failed browser and its driver
				// service are stopped, so that the restart below can bind their ports again.
				if (driver == probedDriver) {
					try {
						// quit also stops the driver service the driver was started with
						probedDriver.quit();
					} catch (Exception quitException) {
						driverService.stop();
					}
					driver = null;
				}
			}
		}

		// The null check is repeated under the class lock so concurrent callers start only one
		// browser.
		synchronized (SeleniumBrowserHandler.class) {
			if (driver == null) {
				System.setProperty("webdriver.chrome.driver", ServerConstants.CHROMEDRIVER_EXECUTABLE_PATH);
				ChromeDriverService cds = new ChromeDriverService.Builder().usingPort(9003).withSilent(true).build();
				cds.start();
				driverService = cds;
				ChromeOptions chromeOptions = new ChromeOptions();
				chromeOptions.addArguments("--no-sandbox");
				chromeOptions.addArguments("--headless");
				chromeOptions.addArguments("--remote-allow-origins=*");
				// SeleniumFlavour attaches to this port through debuggerAddress, so both must
				// change together.
				chromeOptions.addArguments("--remote-debugging-port=9002");
				driver = new ChromeDriver(cds, chromeOptions);
			}
		}
		return driverService;
	}

}
