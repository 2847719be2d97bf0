/*
 * Runs the library end to end under Robolectric. It sets the device model, gets the printer from
 * the peripherals singleton, builds receipt markup with PrintDataFormatter, prints it and blocks
 * on PrintResult until a callback arrives. It then takes the first page that PrintManager kept,
 * saves it as a PNG, opens the cash drawer and converts a UPC-E code, printing each result.
 */
package com.pax.poslinkperipheries;

import android.app.Application;
import android.graphics.Bitmap;

import com.pax.api.PrintManager;
import com.pax.poslinkperipheries.printer.POSLinkPrinter;
import com.pax.poslinkperipheries.printer.PrintBarcode;
import com.pax.poslinkperipheries.scanner.BarcodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.FileOutputStream;

/**
 * The library's example, run by: mvn test -Dtest=PeripheriesExample
 * Robolectric is the host: its Application is the app, and the terminal is an A920.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheriesExample {
    @Test
    public void printAReceipt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PrinterSupport checks Build.MODEL against the list of supported models, so the model is
        // set before the peripherals are created.
        ShadowBuild.setModel("A920");

        POSLinkPeripheries peripheries = POSLinkPeripheries.getInstance(app);
        POSLinkPrinter printer = peripheries.getPrinter();
        System.out.println("recommended width: " + printer.getRecommendWidth());
        System.out.println("printer status: " + printer.getStatus());

        // Alignment and inversion reset on each line, so addInvert covers only the TOTAL line,
        // while the small font carries on into the barcode line.
        String receipt = new POSLinkPrinter.PrintDataFormatter()
                .addCenterAlign().addBigFont().addContent("CORNER SHOP").addLineSeparator()
                .addNormalFont().addCenterAlign().addDate().addContent(" ").addTime().addLineSeparator()
                .addLeftAlign().addContent("Coffee").addRightAlign().addContent("3.50").addLineSeparator()
                .addLeftAlign().addContent("Bagel").addRightAlign().addContent("2.25").addLineSeparator()
                .addInvert().addLeftAlign().addContent("TOTAL").addRightAlign().addContent("5.75").addLineSeparator()
                .addSmallFont().addCenterAlign().addContent("Thank you!").addLineSeparator()
                .addCenterAlign().addBarcode(PrintBarcode.BarCodeType.CODE128, 1, "A0012345").addLineSeparator()
                .build();
        PrintResult result = new PrintResult();
        printer.print(receipt, result, true);
        // Null means onSuccess ran; otherwise the value is onError's code, and a wait of more than
        // ten seconds fails the run.
        String code = result.await();
        System.out.println("print receipt: " + (code == null ? "success" : code));

        // The first page PrintManager kept is the bitmap of this receipt.
        Bitmap page = PrintManager.getInstance().pages.get(0).bitmap;
        try (FileOutputStream out = new FileOutputStream("target/receipt.png")) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("printed page: " + page.getWidth() + " x " + page.getHeight() + ", saved as target/receipt.png");

        System.out.println("cash drawer open: " + peripheries.getCashDrawer().open().getCode());
        System.out.println("UPC-E 0123450 as UPC-A: " + BarcodeHelper.convertUPCEtoUPCA("0123450"));
    }
}
