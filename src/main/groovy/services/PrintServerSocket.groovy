/*
 * WebSocket client endpoint of the print server: announces this client's devices when the session
 * opens, runs '/' commands and prints every other message as a JSON print request.
 */
package services

import groovy.json.JsonOutput
import groovy.json.JsonSlurper

import javax.websocket.ClientEndpoint
import javax.websocket.OnMessage
import javax.websocket.OnOpen
import javax.websocket.Session

import utils.CommandUtils
import utils.LogUtils

@ClientEndpoint
class PrintServerSocket {
    Session session

    @OnOpen
    void onOpen(Session session) {
        this.session = session
        sendDeviceListUpdate()
    }

    @OnMessage
    void onMessage(String message) {
        try {
            if (message.startsWith(CommandUtils.COMMAND_PREFIX)) {
                CommandUtils.executeCommand(session, message)
            } else {
                Service.print(new JsonSlurper().parseText(message))
            }
        } catch (Exception e) {
            LogUtils.printError("Print request failed: ", e)
        }
    }

    void sendDeviceListUpdate() {
        Map update = [clientId: Configuration.getClientId(), computerName: Configuration.getComputerName(), deviceIds: Configuration.getAllDeviceIds()]
        session.basicRemote.sendText(JsonOutput.toJson(update))
    }
}
