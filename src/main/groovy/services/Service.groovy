/*
 * Holds the running flag and the WebSocket connection to the print server, starts the web app,
 * and prints a print request on the printer of its device, or previews it.
 */
package services

import controllers.ConfigController
import domain.PrintRequest

import javax.websocket.ContainerProvider
import javax.websocket.WebSocketContainer

import net.sf.jasperreports.engine.JasperPrint

import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.glassfish.jersey.servlet.ServletContainer

class Service {
    static boolean isRunning = true
    static PrintServerSocket socket
    /**
     * Created on the first setupConnection and reused by every later connection.
     */
    private static WebSocketContainer container

    /**
     * False while there is no socket yet, or before onOpen has stored its session.
     */
    static boolean sessionIsOpen() {
        socket?.session?.open ?: false
    }

    static void setupConnection(URI destUri) {
        container = container ?: ContainerProvider.webSocketContainer
        PrintServerSocket newSocket = new PrintServerSocket()
        container.connectToServer(newSocket, destUri)
        // Assigned only after connectToServer returns, so if connecting throws, socket keeps the
        // previous endpoint.
        socket = newSocket
    }

    /**
     * The map becomes a PrintRequest, the factory turns its data and template into a JasperPrint,
     * and PrinterService prints it on the printer mapped to the request's deviceId; exceptions
     * reach the callers, which log them.
     */
    static void print(Map request) {
        PrintRequest printRequest = new PrintRequest(request)
        JasperPrintFactory jasperPrintFactory = new JasperPrintFactory()
        jasperPrintFactory.parseAndConvertData(printRequest.data)
        JasperPrint jasperPrint = jasperPrintFactory.getJasperPrint(printRequest)
        // parseBoolean gives true only for "true" in any case, so a missing or misspelled
        // printPreview means a real print.
        boolean preview = Boolean.parseBoolean(Configuration.configuration.printPreview)
        new PrinterService().print(jasperPrint, Configuration.getPrinterNameByDeviceId(printRequest.deviceId), printRequest, preview)
    }

    static void initWebApp() {
        // A webPort that is not an integer throws NumberFormatException here, before any servlet
        // is added.
        Server server = new Server(Integer.parseInt(Configuration.configuration.webPort))
        ServletContextHandler context = new ServletContextHandler()
        context.addServlet(ConfigController, '/config/*')
        context.addServlet(new ServletHolder(new ServletContainer(new MyApplication())), '/api/*')
        server.handler = context
        server.start()
    }
}
