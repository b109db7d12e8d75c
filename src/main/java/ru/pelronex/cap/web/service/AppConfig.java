/*
 * Stores the web application's servlet context in a static field at startup, so any code can fetch
 * it through a static call.
 */
package ru.pelronex.cap.web.service;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class AppConfig implements ServletContextListener {

	private static ServletContext ctx;
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		ctx = event.getServletContext();
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	}
	
	/**
	 * Returns null until contextInitialized has run.
	 */
	public static ServletContext getServletContext() {
		return ctx;
	}
}
