/*
 * Starts an embedded Jetty server with the real web application and checks that deploying it hands
 * its servlet context to AppConfig's static accessor. Port 0 lets the system pick a free port, and
 * the server is stopped in finally even when the assertion fails.
 */
package ru.pelronex.cap.web.service;

import static org.junit.Assert.assertSame;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class AppConfigTest {

	@Test
	public void webApplicationRegistersListener() throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		server.setHandler(webapp);
		server.start();
		try {
			assertSame(webapp.getServletContext(), AppConfig.getServletContext());
		} finally {
			server.stop();
		}
	}
}
