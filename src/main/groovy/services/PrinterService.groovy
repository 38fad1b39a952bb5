/*
 * Sends a filled report either to an on-screen viewer or to a printer chosen by name. For
 * printing, it builds a request attribute set with the copy count and an optional media size
 * looked up by device id. It adds a service attribute set naming the printer, then exports through
 * JRPrintServiceExporter.
 */
package services

import domain.PrintRequest

import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.HashPrintServiceAttributeSet
import javax.print.attribute.PrintRequestAttributeSet
import javax.print.attribute.standard.Copies
import javax.print.attribute.standard.MediaSizeName
import javax.print.attribute.standard.PrinterName

import net.sf.jasperreports.engine.JasperPrint
import net.sf.jasperreports.engine.export.JRPrintServiceExporter
import net.sf.jasperreports.export.SimpleExporterInput
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration
import net.sf.jasperreports.view.JasperViewer

class PrinterService {

    void print(JasperPrint print, String printerName, PrintRequest printRequest, boolean printPreview = false) {
        // With preview on, printerName and printRequest are ignored.
        if (printPreview) viewReport(print)
        else printInPrinter(print, printerName, printRequest)
    }

    void printInPrinter(JasperPrint print, String printerName, PrintRequest printRequest) {
        SimplePrintServiceExporterConfiguration expConf = new SimplePrintServiceExporterConfiguration()

        PrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet()
        //Number of copies
        attributeSet.add(new Copies(printRequest.numberOfCopies ?: 1))
        //Media configuration
        MediaSizeName mediaSizeName = Configuration.getMediaSizeName(printRequest.deviceId)
        // When the device id yields no media size, no media attribute is sent.
        if(mediaSizeName) attributeSet.add(mediaSizeName)

        expConf.setPrintRequestAttributeSet(attributeSet)
        // The exporter picks the print service matching this name, with a null locale.
        expConf.setPrintServiceAttributeSet(new HashPrintServiceAttributeSet(new PrinterName(printerName,null)))

        JRPrintServiceExporter exporter = new JRPrintServiceExporter()
        exporter.setConfiguration(expConf)

        exporter.setExporterInput(new SimpleExporterInput(print))
        exporter.exportReport()
    }

    void viewReport(JasperPrint jasperPrint) {
        // Passing false keeps the application running when the viewer window closes.
        JasperViewer.viewReport(jasperPrint, false, null)
    }
}
