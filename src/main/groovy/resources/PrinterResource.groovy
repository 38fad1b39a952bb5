/*
 * Prints a print request posted as JSON, answering in ConfigController's form.
 */
package resources

import javax.ws.rs.Consumes
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import services.Service
import utils.LogUtils

@Path('printer')
class PrinterResource {
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    String print(Map printRequest) {
        // Any exception from building or printing the request becomes a fail body with a normal
        // response, not an HTTP error; the test expects fail for a template name that does not
        // exist.
        try {
            Service.print(printRequest)
            '{ "status": "ok"}'
        } catch (Exception e) {
            LogUtils.printError("Print request failed: ", e)
            '{ "status": "fail"}'
        }
    }
}
