/*
 * Sets up a Jersey server configuration that registers the printer resource and Jackson JSON
 * support, logging a message before each registration.
 */
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.glassfish.jersey.jackson.JacksonFeature
import org.glassfish.jersey.server.ResourceConfig

import resources.PrinterResource

class MyApplication extends ResourceConfig {

    static final Logger logger = LogManager.getLogger(getClass())

    public MyApplication() {
    	logger.info("register [printer!]")	
        register(PrinterResource)
    	logger.info("register [jackson!]")	
        register(JacksonFeature)
    }

}
