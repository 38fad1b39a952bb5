/*
 * Runs the agent's connection, web app and print path against the print-server stand-in and the
 * CUPS PDF printer named in conf/deviceList.json.
 */
import groovy.json.JsonSlurper

import net.sf.jasperreports.engine.JasperCompileManager

import org.apache.logging.log4j.core.LoggerContext
import org.apache.logging.log4j.core.appender.WriterAppender
import org.apache.logging.log4j.core.layout.PatternLayout
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

import services.Configuration
import services.Service

/**
 * Every test shares the agent, stub and buffers that start sets up once for the whole class.
 */
class AgentTest {
    static final String TEMPLATE = '''<jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports"
        name="label" pageWidth="595" pageHeight="842" columnWidth="555" leftMargin="20" rightMargin="20"
        topMargin="20" bottomMargin="20">
    <field name="text" class="java.lang.Object"/>
    <detail><band height="20"><textField><reportElement x="0" y="0" width="555" height="20"/>
        <textFieldExpression><![CDATA[String.valueOf($F{text})]]></textFieldExpression></textField></band></detail>
</jasperReport>'''
    /**
     * Receives log4j output, so tests can find a message such as the ping log line.
     */
    static final StringWriter log = new StringWriter()
    /**
     * Receives standard output, where the stub prints each message an agent sends, so tests read
     * agent-to-server traffic here.
     */
    static final ByteArrayOutputStream server = new ByteArrayOutputStream()
    /**
     * The CUPS PDF printer writes its files here, so a new file marks a finished print.
     */
    static final File pdfFolder = new File(System.getProperty('user.home'), 'PDF')
    /**
     * The device list as it stood before the tests, saved so restoreDeviceList can put it back
     * after the saveConfig test changes it.
     */
    static String deviceList

    @BeforeClass
    static void start() {
        Configuration.load()
        deviceList = Configuration.instance.deviceListJson
        File templates = File.createTempDir()
        // The template is compiled into a fresh temporary folder, and templatesDirectory points
        // there, so requests naming label.jasper can find it.
        new File(templates, 'label.jasper').withOutputStream { JasperCompileManager.compileReportToStream(new ByteArrayInputStream(TEMPLATE.bytes), it) }
        Configuration.configuration.templatesDirectory = templates.path

        LoggerContext context = LoggerContext.getContext(false)
        WriterAppender appender = WriterAppender.createAppender(PatternLayout.createDefaultLayout(), null, log, 'test', false, true)
        appender.start()
        context.configuration.rootLogger.addAppender(appender, null, null)
        // Without updateLoggers the appender added to the root logger would not receive log
        // events.
        context.updateLoggers()
        // Redirected before the stub starts, so the agent's first device announcement is captured
        // too.
        System.out = new PrintStream(server, true)

        URI uri = new URI(Configuration.configuration.webSocketServerUri)
        PrintServerStub.start(uri)
        Service.initWebApp()
        Service.setupConnection(uri)
        // Connecting runs onOpen, which sends the device list; waiting for it ensures the session
        // is open before any test sends.
        waitFor { server.toString().contains('"deviceIds":["device-1"]') }
    }

    @AfterClass
    static void restoreDeviceList() {
        Configuration.instance.setDeviceList(deviceList)
    }

    static void waitFor(Closure<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000
        // Polls every 200 ms for up to 60 seconds; the final assert re-evaluates the condition, so
        // a timeout fails the test.
        while (!condition() && System.currentTimeMillis() < end) sleep(200)
        assert condition()
    }

    static String http(String method, String path, String body = null) {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:${Configuration.configuration.webPort}${path}").openConnection()
        connection.requestMethod = method
        // Null or empty bodies send no output and no content type, as for the GET calls.
        if (body) {
            connection.doOutput = true
            connection.setRequestProperty('Content-Type', 'application/json')
            connection.outputStream.withWriter { it << body }
        }
        // HttpURLConnection throws IOException here when the status is an error, which is why one
        // call below catches it.
        connection.inputStream.text
    }

    static void assertPrinted(Closure send) {
        // list() is null when the folder does not exist, counted as 0; with 3 files before, the
        // wait ends once a fourth appears.
        int before = pdfFolder.list()?.length ?: 0
        send()
        waitFor { (pdfFolder.list()?.length ?: 0) > before }
    }

    @Test
    void pingFromServerIsLogged() {
        PrintServerStub.send('/ping')
        waitFor { log.toString().contains('Received Ping from Server') }
    }

    @Test
    void printRequestFromServerReachesPrinter() {
        // Two copies are requested, but only a growth of at least one file is checked.
        assertPrinted { PrintServerStub.send('{"name":"label.jasper","deviceId":"device-1","numberOfCopies":2,"data":[{"text":"12.5"}]}') }
        assert Service.sessionIsOpen()
    }

    @Test
    void printRequestPostedOverHttpReachesPrinter() {
        assertPrinted { assert http('POST', '/api/printer', '{"name":"label.jasper","deviceId":"device-1","data":[{"text":"2026-12-24 10:00:00"}]}').contains('"ok"') }
        assert http('POST', '/api/printer', '{"name":"missing.jasper","deviceId":"device-1","data":[]}').contains('"fail"')
    }

    @Test
    void configControllerServesAndSavesDeviceList() {
        // Malformed JSON is posted first, and its error response is ignored; the following checks
        // confirm that the served list still matches Configuration.
        try { http('POST', '/config/saveConfig', '[{"deviceId":') } catch (IOException ignored) { }
        assert new JsonSlurper().parseText(http('GET', '/config/getConfig'))*.deviceId == Configuration.getAllDeviceIds()
        assert 'PDF' in new JsonSlurper().parseText(http('GET', '/config/getPrinters'))
        assert http('GET', '/config/other').contains('"fail"')
        assert http('POST', '/config/other', '[]').contains('"fail"')

        assert http('POST', '/config/saveConfig', '[{"deviceId":"device-1","printerName":"PDF"},{"deviceId":"device-2","printerName":"PDF"}]').contains('"ok"')
        assert Configuration.getPrinterNameByDeviceId('device-2') == 'PDF'
        // After a successful save, the agent sends a new device announcement to the server, now
        // listing both IDs in order.
        waitFor { server.toString().contains('"deviceIds":["device-1","device-2"]') }
    }
}
