/*
 * Checks what the app shows when the web service is unreachable, answers with a server error, or
 * answers with a bad request that has no description. Before each test the base server is stopped,
 * so its port is free. A test that needs an answer binds its own HttpServer there, and the After
 * method releases it.
 */
package com.ixvoza.kolayreklam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvoza.kolayreklam.view.EntranceAct;
import com.ixvoza.kolayreklam.view.SplashAct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import webservice.WebServer;

/** The answers the web service replacement never gives: it is down, fails, or leaves out a description. */
public class ErrorPathsTest extends AppTestBase {
    private HttpServer failing;

    @Before
    public void stopTheWebService() {
        // Once it is stopped and nulled, nothing listens on WebServer.PORT until answer binds a
        // server, so requests fail to connect.
        server.stop();
        server = null;
    }

    @After
    public void stopTheFailingServer() {
        // This is null when the test never called answer, as in the unreachable case.
        if (failing != null) {
            // A delay of 0 frees the port at once for the next test's server.
            failing.stop(0);
        }
    }

    /**
     * Every path gets the same status and body, so any request the screen sends receives this
     * reply.
     */
    private void answer(final int status, final String body) throws IOException {
        failing = HttpServer.create(new InetSocketAddress("localhost", WebServer.PORT), 0);
        failing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(status, body.length());
                exchange.getResponseBody().write(body.getBytes("UTF-8"));
                exchange.close();
            }
        });
        failing.start();
    }

    private EntranceAct logIn() {
        EntranceAct entrance = start(EntranceAct.class, new Intent());
        // The number passes the number rule, so the login request reaches the server instead of
        // stopping at the number check.
        type(entrance, R.id.msisdn, "5321234567");
        type(entrance, R.id.pwd, "123456");
        click(entrance, R.id.login);
        return entrance;
    }

    @Test
    public void aServiceThatIsDownShowsTheConnectionMessage() {
        SplashAct splash = start(SplashAct.class, new Intent());
        assertEquals(app.getString(R.string.dialog_connection_error_message), infoMessage(splash));
    }

    @Test
    public void aServerErrorShowsTheConnectionMessage() throws Exception {
        answer(500, "{}");
        assertEquals(app.getString(R.string.dialog_connection_error_message), infoMessage(logIn()));
    }

    @Test
    public void aBadRequestWithoutDescriptionShowsNothing() throws Exception {
        answer(400, "{\"status\":400}");
        // A 400 without a description must not move the entrance on to any other screen.
        assertNull(shadowOf(logIn()).getNextStartedActivity());
    }
}
