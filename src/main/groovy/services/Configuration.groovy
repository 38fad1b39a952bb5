/*
 * Holds the application's settings and per-device print settings in one lazily built shared
 * instance. Building it reads key/value settings from config.properties and a JSON device list
 * from deviceList.json, each from the working directory or else from the conf folder on the
 * classpath. The static accessors read that shared instance, so getInstance or load must run
 * before them. Per-device lookups find a device's map by deviceId, and the page helpers turn its
 * string fields into enums and numbers, using the class defaults when a field is absent or empty.
 */
package services

import com.fasterxml.jackson.databind.ObjectMapper

import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.attribute.standard.MediaSizeName

import org.apache.pdfbox.printing.Scaling

class Configuration {
    private Map config = [:]
    private List<Map> deviceListConfig = []
    private static String configFilePath = 'config.properties'
    private static String deviceListJSON = 'deviceList.json'
    private static Configuration thisConfig
    public static EnumPageAlign DEFAULT_PAGE_ALIGN = EnumPageAlign.CENTER
    public static EnumPageSize DEFAULT_PAGE_SIZE = EnumPageSize.AUTO
    public static Scaling DEFAULT_PAGE_SCALING = Scaling.ACTUAL_SIZE
    public static EnumPageOrientation DEFAULT_PAGE_ORIENTATION = EnumPageOrientation.AUTO

    private Configuration() {
        prepareConfigFile()
        prepareDeviceListJSON()
    }

    private prepareConfigFile() {
        File propsFile = new File(configFilePath)
        // fall back to the bundled copy on the classpath
        if (!propsFile.exists()) {
            propsFile = new File(this.class.classLoader.getResource("conf/${configFilePath}").file)
        }
        Properties props = new Properties()
        propsFile.withInputStream {
            props.load(it)
        }
        // Properties is a Map, so keys such as clientId and computerName are later read as map
        // properties.
        this.config = props
        props
    }

    private prepareDeviceListJSON() {
        // Loads only when the cached list is empty; on a new instance it always is, and an empty
        // JSON array leaves it empty.
        if (!this.deviceListConfig) {
            def deviceList = getDeviceList()
            this.deviceListConfig = deviceList
            deviceList
        }
    }

    private List<Map> getDeviceList() {
        String dataJson = getDeviceListJson()
        ObjectMapper mapper = new ObjectMapper()
        // Parses the top-level JSON array into a list of maps, one per device.
        mapper.readValue(dataJson, List)
    }

    public String getDeviceListJson() {
        File jsonFile = new File(deviceListJSON)
        if (!jsonFile.exists()) {
            jsonFile = new File(this.class.classLoader.getResource("conf/${deviceListJSON}").file)
        }
        jsonFile.text
    }

    public void setDeviceList(String newDeviceList) {
        File jsonFile = new File(deviceListJSON)
        // With no local file, the new list overwrites the classpath copy that reads also fall back
        // to.
        if (!jsonFile.exists()) {
            jsonFile = new File(this.class.classLoader.getResource("conf/${deviceListJSON}").file)
        }
        // Parsed first, so a list that is not valid JSON throws before the file is overwritten; the
        // cached list then matches what was saved before any update is pushed.
        List<Map> deviceList = new ObjectMapper().readValue(newDeviceList, List)
        jsonFile.write(newDeviceList)
        this.deviceListConfig = deviceList

        if (Service.isRunning && Service.sessionIsOpen()) {
            Service.socket.sendDeviceListUpdate()
        }
    }

    static Configuration getInstance() {
        if (!thisConfig) {
            thisConfig = new Configuration()
        }
        thisConfig
    }

    /**
     * Unlike getInstance, this always builds a fresh instance that rereads both files, and it
     * returns only the settings map.
     */
    static Map load() {
        thisConfig = new Configuration()
        thisConfig.config
    }

    static Map getConfiguration() {
        thisConfig?.config
    }

    static Map getDeviceConfig(String deviceId) {
        // Returns the first device whose deviceId equals the argument, or an empty map, so
        // callers' field lookups give null instead of failing.
        thisConfig.deviceListConfig.find() {
            it.deviceId == deviceId
        } ?: [:]
    }

    static List<String> getAvailablePrinters() {
        List<String> result = []
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null)
        for (PrintService printer : printServices) {
            result.add(printer.getName())
        }
        result
    }

    static String getPrinterNameByDeviceId(String deviceId) {
        getDeviceConfig(deviceId)?.printerName
    }

    static String getPrinterPageFormatByDeviceId(String deviceId) {
        getDeviceConfig(deviceId)?.pageFormat
    }

    static MediaSizeName getMediaSizeName(String deviceId) {
        String mediaSizeName = getDeviceConfig(deviceId)?.mediaSizeName
        // Looks up a MediaSizeName constant by name at runtime; for example, ISO_A4 gives
        // MediaSizeName.ISO_A4, and a missing or empty name gives null.
        mediaSizeName ? MediaSizeName."${mediaSizeName}" : null
    }

    static List<String> getAllDeviceIds() {
        thisConfig.deviceListConfig.collect() {
            it.deviceId as String
        } ?: []

    }

    static String getClientId() {
        thisConfig.config.clientId
    }

    static String getComputerName() {
        // An empty or missing computerName falls back to the local host name.
        thisConfig.config.computerName ?: InetAddress.localHost.hostName
    }

    static EnumPageAlign getPageAlign(Map printerConfig) {
        // valueOf needs the exact constant name; an empty or absent value uses the default.
        printerConfig.pageAlign ? EnumPageAlign.valueOf(printerConfig.pageAlign) : DEFAULT_PAGE_ALIGN
    }

    static EnumPageSize getPageSize(Map printerConfig) {
        printerConfig.pageSize ? EnumPageSize.valueOf(printerConfig.pageSize) : DEFAULT_PAGE_SIZE
    }

    static Scaling getScaling(Map printerConfig) {
        printerConfig.pageScaling ? Scaling.valueOf(printerConfig.pageScaling) : DEFAULT_PAGE_SCALING
    }

    static Integer getPageX(Map printerConfig) {
        // For example, a pageX of "12" gives 12, and an absent or empty value gives 0.
        printerConfig.pageX ? (printerConfig.pageX as String).toInteger() : 0
    }

    static Integer getPageY(Map printerConfig) {
        printerConfig.pageY ? (printerConfig.pageY as String).toInteger() : 0
    }

    static Float getPageWidth(Map printerConfig) {
        printerConfig.pageWidth ? (printerConfig.pageWidth as String).toFloat() : 0f
    }

    static Float getPageHeight(Map printerConfig) {
        printerConfig.pageHeight ? (printerConfig.pageHeight as String).toFloat() : 0f
    }

    static EnumPageOrientation getPageOrientation(Map printerConfig) {
        printerConfig.pageOrientation ? EnumPageOrientation.valueOf(printerConfig.pageOrientation) : DEFAULT_PAGE_ORIENTATION
    }
}
