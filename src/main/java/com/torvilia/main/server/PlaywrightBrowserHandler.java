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
    private static Browser browser;
    
    static BrowserContext getPlaywrightBrowser(){
        try {
            // Fast path without locking. If the browser is dead or throws, it is dropped so a new
            // one is launched below.
            if(browser != null && browser.isConnected()){
                return browser.newContext();
            } 
        } catch (Exception e) {
            browser = null;
        }
		
        synchronized (PlaywrightBrowserHandler.class) {
			
            // Checked again under the lock so that threads racing past the fast path launch only
            // one browser.
            if(browser == null || !browser.isConnected()){
               
                Playwright playwright = Playwright.create();
                BrowserType.LaunchOptions options =  new BrowserType.LaunchOptions();
                options.setExecutablePath(Paths.get(ServerConstants.CHROME_EXECUTABLE_PATH));
                BrowserType browserType = playwright.chromium();
                browser = browserType.launch(options);
            } 
        }
		
        return browser.newContext();
	}
}
