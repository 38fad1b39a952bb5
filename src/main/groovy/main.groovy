/*
 * Loads configuration, starts the web app, then keeps a connection to the configured WebSocket URI
 * alive while the running flag stays set. Each pass reconnects if the session is closed and
 * otherwise waits one second. Any failure is logged and retried after three seconds, and
 * stopService ends the loop after its current pass.
 */
import services.Configuration
import services.Service

import utils.LogUtils

static void startService(String... args) throws Exception {
    Configuration.load()
    // Built once before the loop, so a malformed URI throws out of startService instead of being
    // retried.
    URI destUri = new URI(Configuration.configuration.webSocketServerUri)
    Service.initWebApp()

    while (Service.isRunning) {
        try {
            if (!Service.sessionIsOpen()) {
                LogUtils.print("Connecting to ${destUri}")
                Service.setupConnection(destUri)
            }
            sleep(1000)
        } catch(final InterruptedException ex) {
            LogUtils.printError("InterruptedException exception: " , ex)
            sleep(3000)
        }catch (final URISyntaxException ex) {
            LogUtils.printError("URISyntaxException exception: " , ex)
            sleep(3000)
        } catch (final Exception ex) {
            LogUtils.printError("Exception: " , ex)
            //retry to connect in 3 secounds
            sleep(3000)
        } catch (final Throwable t) {
            LogUtils.printError("Throwable: " , t)
            //retry to connect in 3 secounds
            sleep(3000)
        }
    }
    LogUtils.print("Clossing with Server Running State: ${Service.isRunning}")   
    LogUtils.print("DONE !")   
}
static void stopService(String... args) throws Exception {
    Service.isRunning = false
}
startService()
