package com.zalvovan.ennt;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * The asset server of the download job: Jetty's file server, which answers Range requests, on
 * 127.0.0.1 with a free port.
 */
class AssetServer implements AutoCloseable {
    private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    final ResourceHandler files = new ResourceHandler();
    final String baseUrl;

    AssetServer(File folder) throws Exception {
        files.setBaseResource(ResourceFactory.of(server).newResource(folder.toPath()));
        server.setHandler(files);
        server.start();
        baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
