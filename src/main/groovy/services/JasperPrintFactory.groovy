/*
 * Loads a compiled report template, named by the request, from the configured templates directory
 * and fills it with the request's parameters, turning each map in the request data into one report
 * record. parseAndConvertData rewrites a list of string-valued maps in place and returns the same
 * list. Numeric strings become Long or BigDecimal. Strings matching 'yyyy-MM-dd HH:mm:ss' become
 * Date, and anything else is left unchanged.
 */
package services

import domain.PrintRequest

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat

import net.sf.jasperreports.engine.JRDataSource
import net.sf.jasperreports.engine.JasperFillManager
import net.sf.jasperreports.engine.JasperPrint
import net.sf.jasperreports.engine.data.JRMapArrayDataSource

class JasperPrintFactory {

    JasperPrint getJasperPrint(PrintRequest printRequest) {
        String templatesDirectory = Configuration.getConfiguration().templatesDirectory
        // The stream opened here is closed by withCloseable once filling finishes.
        InputStream jasperReportInputStream = new FileInputStream(new File(templatesDirectory, printRequest.name))

        List printRequestData = printRequest.data
        // Each list element becomes one record, and its map keys serve as the report field names.
        JRDataSource dataSource = new JRMapArrayDataSource(printRequestData.toArray())
        JasperPrint jasperPrint = jasperReportInputStream.withCloseable { JasperFillManager.fillReport(it, printRequest.params, dataSource) }

        jasperPrint
    }

    List<Map> parseAndConvertData(List<Map> printRequestData) {

        printRequestData.each { Map data ->

            data.each { String key, String value ->
                if (value == null) return null

                //Convert to number
                if(value.isNumber()) {
                    def convertedValue = null
                    // For example, "42" becomes Long 42, while "3.5" fails isLong and becomes
                    // BigDecimal 3.5.
                    if (value.isLong()) {
                        convertedValue = value.toLong()
                    } else {
                        convertedValue = value.toBigDecimal()
                    }
                    // Replaces the value under the existing key, so the map's key set is
                    // unchanged.
                    return data.put(key, convertedValue)
                }

                //Convert to date, values that are no date stay as they are
                DateFormat format = new SimpleDateFormat('yyyy-MM-dd HH:mm:ss')
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them over.
                format.lenient = false
                try{
                    Date convertedDate = format.parse(value)
                    return data.put(key, convertedDate)

                } catch (ParseException e) {}

                return null
            }
        }


        printRequestData
    }
}
