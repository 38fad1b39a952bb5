/*
 * Serves the device configuration as JSON over HTTP, with the stored data held in the
 * Configuration singleton. GET reads either the device list JSON or the available printers, and
 * POST replaces the device list with the raw request body. Paths are matched by prefix on
 * pathInfo, so '/getConfigX' also counts as getConfig.
 */
package controllers

import groovy.json.JsonOutput

import javax.servlet.ServletException
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import services.Configuration

class ConfigController extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // A null pathInfo makes the safe navigation yield null, which is falsy, so the request
        // falls through to the fail branch.
        if (req.pathInfo?.startsWith('/getConfig')) {
            resp.setContentType('application/json')
            resp.setStatus(HttpServletResponse.SC_OK)
            resp.getWriter().println Configuration.instance.deviceListJson
        } else if (req.pathInfo?.startsWith('/getPrinters')) {
            resp.setContentType('application/json')
            resp.setStatus(HttpServletResponse.SC_OK)
            resp.getWriter().println JsonOutput.toJson(Configuration.availablePrinters)
        } else {
            resp.setContentType('application/json')
            resp.setStatus(HttpServletResponse.SC_OK)
            // A failure is reported only in the body while the status stays 200, so clients must
            // read the status field.
            resp.getWriter().println '{ "status": "fail"}'
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (req.pathInfo?.startsWith('/saveConfig')) {
            String newConfig = req.getReader().text
            // An empty body is an empty string, which Groovy treats as false, so the stored list
            // stays unchanged but the response still says ok.
            if (newConfig) {
                Configuration.instance.setDeviceList(newConfig)
            }

            resp.setContentType('application/json')
            resp.setStatus(HttpServletResponse.SC_OK)
            resp.getWriter().println '{ "status": "ok"}'
        } else {
            resp.setContentType('application/json')
            resp.setStatus(HttpServletResponse.SC_OK)
            resp.getWriter().println '{ "status": "fail"}'
        }
    }
}
