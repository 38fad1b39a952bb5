/*
 * Stand-in for the print server, which is another program and cannot be had here. A plain
 * WebSocket server on the host, port and path of config.properties' webSocketServerUri: it prints
 * each message an agent sends it and sends each line typed on standard input to every connected
 * agent as it is (a print request in JSON, or a command such as /ping).
 */
import java.util.concurrent.ConcurrentHashMap

import javax.websocket.CloseReason
import javax.websocket.Endpoint
import javax.websocket.EndpointConfig
import javax.websocket.MessageHandler
import javax.websocket.Session
import javax.websocket.server.ServerEndpointConfig

import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer

import services.Configuration

class PrintServerStub extends Endpoint {
    static final Set<Session> sessions = ConcurrentHashMap.newKeySet()

    @Override
    void onOpen(Session session, EndpointConfig config) {
        sessions << session
        println "Agent connected"
        session.addMessageHandler(new MessageHandler.Whole<String>() {
            @Override
            void onMessage(String message) {
                println "Agent: ${message}"
            }
        })
    }

    @Override
    void onClose(Session session, CloseReason reason) {
        sessions.remove(session)
        println "Agent disconnected"
    }

    static Server start(URI uri) {
        Server server = new Server(new InetSocketAddress(uri.host, uri.port))
        ServletContextHandler context = new ServletContextHandler()
        server.handler = context
        WebSocketServerContainerInitializer.configure(context, { servletContext, container ->
            container.addEndpoint(ServerEndpointConfig.Builder.create(PrintServerStub, uri.path).build())
        } as WebSocketServerContainerInitializer.Configurator)
        server.start()
        server
    }

    static void send(String message) {
        sessions.each { it.basicRemote.sendText(message) }
    }

    static void main(String[] args) {
        URI uri = new URI(Configuration.load().webSocketServerUri)
        start(uri)
        println "Print server stand-in listening on ${uri}; type a line to send it to the agents"
        System.in.eachLine { if (it) send(it) }
    }
}
