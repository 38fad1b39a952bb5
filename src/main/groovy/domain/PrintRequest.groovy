/*
 * Holds one print job, with template or static file, copies, row data, parameters and target
 * device, filled from a map by the constructor.
 */
package domain

class PrintRequest {

    String name
    String templateName
    String staticFile
    Integer numberOfCopies = 1
    List<Map> data = []
    Map params = [:]
    String jrxml
    Map pdfData
    String deviceId

    PrintRequest(Map data) {
        this.name = data.name
        this.templateName = data.templateName
        this.staticFile = data.staticFile
        this.numberOfCopies = data.numberOfCopies
        // Only data gets a fallback: a missing or empty list becomes []. Every other field takes
        // the map's value as it is, which is null when the key is absent.
        this.data = data.data ?: []
        this.params = data.params
        this.jrxml = data.jrxml
        this.pdfData = data.pdfData
        this.deviceId = data.deviceId
    }
}
