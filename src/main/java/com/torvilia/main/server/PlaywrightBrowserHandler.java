package com.torvilia.main.server;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.BrowserContext;
import com.microsoft.playwright.BrowserType;
import com.microsoft.playwright.Playwright;

import java.nio.file.Paths;

/**
 * Keeps one shared browser and hands out a new context per call.
 */
class PlaywrightBrowserHandler {
    private static Playwright playwright;
    private static Browser browser;
    
    static BrowserContext getPlaywrightBrowser(){
        Browser probedBrowser = browser;
        try {
            // Fast path without locking. If the browser is dead or throws, it is dropped so a new
            // one is launched below, unless another caller has replaced it meanwhile.
            if(probedBrowser != null && probedBrowser.isConnected()){
                return probedBrowser.newContext();
            } 
        } catch (Exception e) {
            synchronized (PlaywrightBrowserHandler.class) {
                if (browser == probedBrowser) {
                    browser = null;
                }
            }
        }
		
        synchronized (PlaywrightBrowserHandler.class) {
			
            // Checked again under the lock so that threads racing past the fast path launch only
            // one browser.
            if(browser == null || !browser.isConnected()){
                // the previous Playwright driver goes, with the browser it launched
                if (playwright != null) {
                    playwright.close();
                }
                playwright = Playwright.create();
                BrowserType.LaunchOptions options =  new BrowserType.LaunchOptions();
                options.setExecutablePath(Paths.get(ServerConstants.CHROME_EXECUTABLE_PATH));
                browser = playwright.chromium().launch(options);
            } 
            return browser.newContext();
        }
	}
}
