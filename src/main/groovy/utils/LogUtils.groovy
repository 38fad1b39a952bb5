/*
 * Static helpers over one Log4j logger; error variants print stack traces to standard error and
 * log them with the exception.
 */
package utils

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

class LogUtils {
    static final Logger logger = LogManager.getLogger(LogUtils)

    static def print(String message) {
        logger.info(message)
    }

    static def printError(Exception e) {
        e.printStackTrace()
        logger.error(e.message, e)
    }

    static def printError(String message, Exception e) {
        // Cast selects the Throwable overload, avoiding self-recursion.
        printError(message, (Throwable) e)
    }

    static def printError(String message, Throwable e) {
        e.printStackTrace()
        logger.error("$message - $e.message", e)
    }
}
