/*
 * Interprets slash-prefixed messages; only an exact ping gets logged.
 */
package utils

import javax.websocket.Session

class CommandUtils {
    public static String COMMAND_PREFIX = '/'
    public static String COMMAND_PING = '/ping'

    public static void executeCommand(Session session, String message) {
        if (message && message.startsWith(COMMAND_PREFIX)) {
            // Groovy's String in-test means equality here, so '/ping now' does nothing.
            if (message in COMMAND_PING) {
                LogUtils.print("Received Ping from Server")
            }
        }
    }
}
