/*
 * Drives an external ESC/POS receipt printer over Bluetooth. A text or bitmap job is checked on
 * the calling thread, then queued on a single worker thread that connects, renders text into a
 * bitmap when needed, prints it, feeds the paper and optionally cuts it. The Bluetooth link (comm)
 * and the GLExtPrinter instance are static and joined by createCommListener, so the printer
 * library's byte I/O goes through whichever comm setMacAddress created last. Until setMacAddress
 * stores an address, macAddress is null and every print is refused. Link and printer error codes
 * pass through mapErrorCode and the errorCodes table before the listener is told.
 */
package com.pax.poslinkperipheries.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.impl.GLExtPrinter;
import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.ProcessResult;
import com.pax.poslinkperipheries.printer.POSLinkPrinter.PrintListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * POSLinkBluetoothPrinter class is communicate with POSLink bluetooth printer.
 */
public class POSLinkBluetoothPrinter {
    /**
     * The print width of the printer.
     */
    public static final int printWidth = 383;
    /**
     * Singleton filled by getInstance; the constructor stays public, and any new instance
     * overwrites the static comm and extPrinter.
     */
    public static POSLinkBluetoothPrinter instance;
    /**
     * Null until setMacAddress receives a non-empty address; print checks it with
     * BluetoothAdapter.checkBluetoothAddress, which accepts only the upper-case
     * "XX:XX:XX:XX:XX:XX" form.
     */
    public String macAddress;
    public Context context;
    /**
     * Font passed to PrintDataConverter when text jobs are rendered; it stays null unless
     * setTypeface is called.
     */
    public Typeface typeface;
    /**
     * Shared by all instances and stays null when GLExtPrinter cannot be loaded; printBitmap
     * reports that as a connection error.
     */
    public static IExtPrinter extPrinter;
    /**
     * The Bluetooth link that the printer's ICommListener sends and receives through; replaced
     * whenever the MAC address changes.
     */
    public static IComm comm;
    /**
     * Translates result codes to ProcessResult codes: 0 is success, 1 to 3 come from mapErrorCode
     * for link failures, and the negative codes are printer-side results.
     */
    public static final Map<Integer, String> errorCodes = new HashMap<Integer, String>(11) {
        {
            put(0, ProcessResult.CODE_OK);
            put(1, ProcessResult.CODE_BLUETOOTH_ERR_CONN);
            put(2, ProcessResult.CODE_BLUETOOTH_ERR_RECV);
            put(3, ProcessResult.CODE_BLUETOOTH_ERR_SEND);
            put(-1, ProcessResult.CODE_UNKNOWN_ERROR);
            put(-2, ProcessResult.CODE_ILLEGAL_ARGUMENT);
            put(-3, ProcessResult.CODE_DATA_PACKAGE_TOO_LONG);
            put(-4, ProcessResult.CODE_PRINTING_IS_UNFINISHED);
            put(-5, ProcessResult.CODE_OUT_OF_PAPER);
            put(-6, ProcessResult.CODE_FORMAT_OF_PRINT_DATA_ERROR);
            put(-7, ProcessResult.CODE_PRINTER_OVER_HEATS);
            put(-9, ProcessResult.CODE_PRINTER_VOLTAGE_TOO_LOW);
            put(-10, ProcessResult.CODE_PRINTER_IS_BUSY);
            put(-11, ProcessResult.CODE_PRINTER_NOT_INSTALLED_FONT);
        }
    };

    /**
     * One worker thread named POSLinkPrintThread, so queued print and setGray jobs run one at a
     * time in submission order, and listener callbacks from those jobs arrive on this thread.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("POSLinkPrintThread");
            return t;
        }
    });

    /**
     * Wraps the application context, so the long-lived singleton holds no Activity context.
     */
    public static synchronized POSLinkBluetoothPrinter getInstance(Context context) {
        if (null == instance) {
            instance = new POSLinkBluetoothPrinter(context.getApplicationContext());
        }
        return instance;
    }

    public POSLinkBluetoothPrinter(Context context) {
        this.context = context;
        // macAddress is still null at this point; setMacAddress builds a new link once a real
        // address is given.
        comm = PaxGLComm.getInstance(context.getApplicationContext()).createBt(macAddress);
        // If the context class loader cannot find GLExtPrinter, the printer is never created and
        // extPrinter keeps its previous value, null on first construction.
        Object printerClass = loadPrinterClass();
        if (null != printerClass) {
            extPrinter = GLExtPrinter.createEscPosPrinter(createCommListener(), printWidth);
        }
    }

    /**
     * POSLinkBluetoothPrinter.setMacAddress() is used to set the mac address of the Bluetooth
     * device you want.
     *
     * @param macAddress the mac address of the bluetooth printer.
     * @return this printer
     */
    public POSLinkBluetoothPrinter setMacAddress(String macAddress) {
        // Empty or unchanged addresses are ignored, so repeat calls keep an open connection; a new
        // address first disconnects the old link, then builds a fresh one.
        if (!TextUtils.isEmpty(macAddress) && !macAddress.equals(this.macAddress)) {
            disconnectPrinter();
            this.macAddress = macAddress;
            comm = PaxGLComm.getInstance(context.getApplicationContext()).createBt(macAddress);
        }
        return this;
    }

    /**
     * Acts only when the link reports CONNECTED; it cancels any pending receive before
     * disconnecting, and a CommException is logged, not thrown.
     */
    public void disconnectPrinter() {
        try {
            if (null != comm && Objects.equals(IComm.EConnectStatus.CONNECTED, Objects.requireNonNull(comm).getConnectStatus())) {
                CommLog.v("Disconnect BlueToothPrinter...");
                comm.cancelRecv();
                comm.disconnect();
            }
        } catch (CommException e) {
            CommLog.exceptionLog(e);
        }
    }


    /**
     * POSLinkBluetoothPrinter.print() is used to call print action using POSLink bluetooth printer
     * without cutting paper.
     *
     * @param formatPrintStr format print String
     * @param listener   the listener used to provide success or error result.
     */
    public void print(final String formatPrintStr, final PrintListener listener) {
        print(formatPrintStr, POSLinkPrinter.CutMode.DO_NOT_CUT, listener);
    }

    /**
     * POSLinkBluetoothPrinter.print() is used to call print action using POSLink printer with or
     * without auto-cut.
     *
     * @param formatPrintStr       format print String
     * @param autoCutMode Auto-cut paper flag
     * @param listener        the listener used to provide success or error result.
     */
    public void print(final String formatPrintStr, final int autoCutMode, final PrintListener listener) {

        // These checks run on the caller's thread and report through listener.onError at once;
        // only a request that passes all of them is queued.
        if (TextUtils.isEmpty(formatPrintStr)) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, "Illegal Argument: Print string is empty"));
            return;
        } else if (null == comm) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, ": Please set mac address!"));
            return;
        } else if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, macAddress + " is not a valid Bluetooth address"));
            return;
        } else {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == bluetoothAdapter) {
                listener.onError(new ProcessResult(ProcessResult.CODE_BLUETOOTH_ERR_CONN, "Bluetooth is not available!"));
                return;
            } else if (!bluetoothAdapter.isEnabled()) {
                listener.onError(new ProcessResult(ProcessResult.CODE_BLUETOOTH_ERR_CONN, "Please turn on Bluetooth!"));
                return;
            }
        }


        // Runs on POSLinkPrintThread; connect reports its own failure to the listener, so a false
        // result just ends the job.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connect(listener)) {
                    CommLog.v("formatPrintStr len:" + formatPrintStr.length() + "; cutMode:" + autoCutMode + " MacAddress:" + macAddress);
                    try {
                        // Parses the print markup, then draws it at printWidth with the chosen
                        // typeface, so text is sent to the printer as an image.
                        Bitmap bitmap = PrintDataConverter.convertPrintDataToBitmap(context, PrintDataConverter.parse(formatPrintStr), printWidth, typeface);
                        printBitmap(bitmap, autoCutMode, listener);
                    } catch (PrintDataException | PrintDataConverter.BarcodeParser.BarcodeFormatException e) {
                        CommLog.exceptionLog(e);
                        listener.onError(new ProcessResult(ProcessResult.CODE_PRINTER_BAR_ERROR));
                    }
                }
            }
        });
    }

    /**
     * POSLinkBluetoothPrinter.setTypeface() is used to set the Typeface of print content.
     *
     * @param typeface specify typeface
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * POSLinkBluetoothPrinter.print() is used to call print action using POSLink printer without cutting paper.
     *
     * @param bitmap   the bitmap to print.
     * @param listener the listener used to provide success or error result.
     */
    public void print(Bitmap bitmap, PrintListener listener) {
        // Alignment 0 keeps the bitmap at the left edge.
        this.print(bitmap, listener, 0);
    }

    /**
     * POSLinkBluetoothPrinter.print() is used to call print action using POSLink printer without cutting paper.
     *
     * @param bitmap       the bitmap to print.
     * @param txtAlignment txtAlignment specifies the bitmap alignment
     * @param listener     the listener used to provide success or error result.
     */
    public void print(Bitmap bitmap, PrintListener listener, int txtAlignment) {
        this.print(bitmap, POSLinkPrinter.CutMode.DO_NOT_CUT, listener, txtAlignment);
    }

    /**
     * POSLinkBluetoothPrinter.print() is used to call print action using POSLink printer with or without auto-cut.
     *
     * @param bitmap               the bitmap to print.
     * @param autoCutMode          Auto-cut paper flag
     * @param listener             the listener used to provide success or error result.
     * @param txtAlignment txtAlignment specifies the bitmap alignment
     */
    public void print(final Bitmap bitmap, final int autoCutMode, final PrintListener listener, int txtAlignment) {
        // Needed here because the alignment helpers below run before the three-argument print's
        // own null check.
        if (null == bitmap) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, "Illegal Argument: Print bitmap is null"));
            return;
        }

        final Bitmap bmp;
        // 1 centres and 2 right-aligns the bitmap within printWidth; 0 and any other value print
        // it unchanged.
        switch (txtAlignment) {
            case 1:
                bmp = POSLinkPrinter.alignCenter(bitmap, printWidth);
                break;
            case 2:
                bmp = POSLinkPrinter.alignRight(bitmap, printWidth);
                break;
            case 0:
            default:
                bmp = bitmap;
                break;
        }

        this.print(bmp, autoCutMode, listener);
    }

    /**
     * POSLinkBluetoothPrinter.print() is used to call print action using POSLink printer with or
     * without auto-cut.
     *
     * @param bitmap  the bitmap to print.
     * @param cutMode Auto-cut paper flag
     * @param listener    the listener used to provide success or error result.
     */
    public void print(final Bitmap bitmap, final int cutMode, final PrintListener listener) {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Same checks as the text print, all on the caller's thread, so the listener hears about
        // bad input before anything is queued.
        if (null == bitmap) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, "Illegal Argument: Print bitmap is null"));
            return;
        }

        if (null == comm) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, ": Please set mac address!"));
            return;
        } else if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, macAddress + " is not a valid Bluetooth address"));
            return;
        }

        if (null == bluetoothAdapter) {
            listener.onError(new ProcessResult(ProcessResult.CODE_BLUETOOTH_ERR_CONN, "Bluetooth is not available!"));
            return;
        } else if (!bluetoothAdapter.isEnabled()) {
            listener.onError(new ProcessResult(ProcessResult.CODE_BLUETOOTH_ERR_CONN, "Please turn on Bluetooth!"));
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connect(listener)) {
                    printBitmap(bitmap, cutMode, listener);
                }
            }
        });
    }

    /**
     * POSLinkBluetoothPrinter.setGray() call this method to set print gray level.
     *
     * @param level Indicates the gray level.
     */
    public void setGray(final int level) {
        CommLog.v("Gray:" + level);
        // Queued behind any pending prints; with no listener, a failed connect or a missing
        // library is only logged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (connect(null)) {
                        if (getExtPrinter() == null) {
                            CommLog.e("setGray fail: Please add the GLExtPrinter library.");
                            return;
                        }
                        getExtPrinter().setGrayLevel(level);
                    } else {
                        CommLog.e("setGray fail: Bluetooth connection failed");
                    }
                } catch (com.pax.gl.extprinter.exception.CommException | PrintException e) {
                    e.printStackTrace();
                    CommLog.exceptionLog(e);
                }
            }
        });
    }


    /**
     * POSLinkBluetoothPrinter.feedPaper() call this method to feed paper
     *
     * @param pixel Pixel of paper move,the value are assigned by user.
     */
    public void feedPaper(final int pixel) {
        CommLog.v("feedPaper:" + pixel);
        // Runs on the calling thread, not the executor; printImage calls it from the worker after
        // each image. Errors are printed and not passed on.
        try {
            if (connect(null)) {
                extPrinter.feedPaper(pixel);
                CommLog.v("feed paper success");
            } else {
                CommLog.e("feed paper fail:");
            }

        } catch (com.pax.gl.extprinter.exception.CommException e) {
            e.printStackTrace();
        } catch (PrintException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSLinkBluetoothPrinter.cutPaper() call this method to cut paper
     *
     * @param cutMode Auto-cut paper mode, paper will be cut partial or full cut.
     */
    public int cutPaper(final int cutMode) {
        CommLog.v("cutPaper:" + cutMode);
        // Returns 0 after a successful cut and -1 when connecting fails or the printer throws;
        // like feedPaper it runs on the calling thread.
        try {
            if (connect(null)) {
                extPrinter.cutPaper(cutMode);
                CommLog.e("cut paper success:");
                return 0;
            }else {
                CommLog.e("cut paper fail:");
            }
        } catch (com.pax.gl.extprinter.exception.CommException e) {
            e.printStackTrace();
        } catch (PrintException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the GLExtPrinter Class object, or null after printing the stack trace when the
     * context class loader cannot find it.
     */
    public final Object loadPrinterClass() {
        Object printerClass = null;
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            printerClass = classLoader.loadClass("com.pax.gl.extprinter.impl.GLExtPrinter");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return printerClass;
    }

    /**
     * Adapter the printer library calls for raw I/O; each call reads the static comm, so it
     * follows MAC address changes without rebuilding extPrinter.
     */
    public final ICommListener createCommListener() {
        return new ICommListener() {
            @Override
            public void onSend(byte[] bytes) throws com.pax.gl.extprinter.exception.CommException {
                // When comm is null the bytes are discarded without an error.
                if (POSLinkBluetoothPrinter.getComm() != null) {
                    try {
                        POSLinkBluetoothPrinter.getComm().send(bytes);
                    } catch (CommException e) {
                        e.printStackTrace();
                        // A send failure becomes -2, which mapErrorCode turns into 2 and
                        // errorCodes into CODE_BLUETOOTH_ERR_SEND.
                        throw new com.pax.gl.extprinter.exception.CommException(-2);
                    }
                }
            }

            @Override
            public byte[] onRecv(int i) throws com.pax.gl.extprinter.exception.CommException {
                if (POSLinkBluetoothPrinter.getComm() != null) {
                    try {
                        return POSLinkBluetoothPrinter.getComm().recv(1);
                    } catch (CommException e) {
                        e.printStackTrace();
                        // A receive failure becomes -3, mapped to 3 and then to
                        // CODE_BLUETOOTH_ERR_RECV.
                        throw new com.pax.gl.extprinter.exception.CommException(-3);
                    }
                }
                // With no link the library gets an empty reply instead of an exception.
                return new byte[0];
            }

            @Override
            public void onReset() {
                POSLinkBluetoothPrinter.getComm().reset();
            }
        };
    }

    public static IExtPrinter getExtPrinter() {
        return extPrinter;
    }

    public static IComm getComm() {
        return comm;
    }

    /**
     * Needs comm to be non-null, since requireNonNull throws otherwise. An open link is reused;
     * otherwise it is reset and connected with a 10000 ms timeout. On failure it reports
     * CODE_BLUETOOTH_ERR_CONN to a non-null listener and returns false.
     */
    public final boolean connect(final PrintListener listener) {
        if (!Objects.equals(IComm.EConnectStatus.CONNECTED, Objects.requireNonNull(comm).getConnectStatus())) {
            try {
                CommLog.v("Connect BlueToothPrinter...");
                comm.reset();
                comm.setConnectTimeout(10000);
                comm.connect();
                CommLog.v("Connect Success...");
            } catch (CommException e) {
                if (listener != null)
                    listener.onError(new ProcessResult(ProcessResult.CODE_BLUETOOTH_ERR_CONN));
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Reset failures are ignored and the print that follows still goes ahead.
     */
    public final void resetPrinter() {
        try {
            extPrinter.reset();
        } catch (com.pax.gl.extprinter.exception.CommException e) {
            //Ignore reset failure
        } catch (PrintException e) {
            //Ignore reset failure
        }
    }

    /**
     * Returns 0 on success. Link errors go through mapErrorCode, so a CommException with code -2
     * returns 2, while PrintException codes pass through unchanged. The 175-pixel feed runs only
     * after a successful print, and its own failures do not change the result.
     */
    public final int printImage(Bitmap bitmap) {
        int errorCode = 0;
        try {
            extPrinter.print(new BitmapLine(bitmap, EAlign.LEFT));
            feedPaper(175);
        } catch (com.pax.gl.extprinter.exception.CommException e) {
            errorCode = mapErrorCode(e.getErrCode());
        } catch (PrintException e) {
            errorCode = e.getErrCode();
        }
        return errorCode;
    }

    /**
     * Called on the worker thread after connect succeeds. A missing printer library is reported as
     * a connection error before any I/O.
     */
    public final void printBitmap(Bitmap bitmap, int autoCutMode, PrintListener listener) {
        if (null == extPrinter) {
            listener.onError(new ProcessResult(ProcessResult.CODE_BLUETOOTH_ERR_CONN, "Please add the GLExtPrinter library"));
            return;
        }

        CommLog.v("Start Print: w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight() + "; CutMode:" + autoCutMode + " MacAddress:" + macAddress);
        resetPrinter();
        int printResult = printImage(bitmap);
        // Turns the numeric result into a ProcessResult code string; only CODE_OK counts as
        // success.
        String errorMsg = lookupErrorCode(printResult);
        if (ProcessResult.CODE_OK.equals(errorMsg)) {
            CommLog.v("Print Success...");
            // Cutting happens only after a successful print and only for full or partial cut;
            // onSuccess follows whatever cutPaper returns.
            if (autoCutMode == POSLinkPrinter.CutMode.FULL_PAPER_CUT || autoCutMode == POSLinkPrinter.CutMode.PARTIAL_PAPER_CUT) {
                cutPaper(autoCutMode);
            }
            listener.onSuccess();
        } else {
            listener.onError(new ProcessResult(errorMsg));
        }

    }

    /**
     * Codes missing from errorCodes, such as -8 or 5, yield the text "Printer Error"; any result
     * other than CODE_OK is logged.
     */
    public final String lookupErrorCode(int printResult) {
        String result = "Printer Error";
        if (errorCodes.containsKey(printResult)) {
            result = errorCodes.get(printResult);
        } else {
            CommLog.e("Print Error:" + printResult);
        }
        if (!ProcessResult.CODE_OK.equals(result)) {
            CommLog.e("Print Error:" + result);
        }
        return result;
    }

    /**
     * Maps the library's link error codes -3, -2 and -1 to the table keys 3 (receive), 2 (send)
     * and 1 (connect); any other code becomes -1, which errorCodes reads as CODE_UNKNOWN_ERROR.
     */
    public final int mapErrorCode(int errCode){
        int errorCode;
        switch (errCode) {
            case -3:
                errorCode = 3;
                break;
            case -2:
                errorCode = 2;
                break;
            case -1:
                errorCode = 1;
                break;
            default:
                errorCode = -1;
                break;
        }
        return errorCode;
    }
}
