/*
 * Saves the stack trace of an uncaught exception, preceded by the current date, to one file beside
 * the tile cache. It then passes the exception on to the handler that was the default when this
 * object was built. The static writeToFile saves a caught exception the same way, using the path
 * set by the constructor, and lastStackTrace reads the file back. Each write replaces the file, so
 * it holds only the latest trace.
 */
package com.telvarel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final static Logger logger = Logger.getLogger(CustomExceptionHandler.class);

    private Thread.UncaughtExceptionHandler defaultUEH;

    private static String stacktracePath;

    
    public CustomExceptionHandler() {
        // The path is the cache path plus "/../Traces/stacktrace"; mkdirs creates the Traces
        // folder if it is missing.
        stacktracePath = TileCache.getInstance().getCachePath()+"/../Traces/stacktrace";
        new File(stacktracePath).getParentFile().mkdirs();
        logger.debug("CustomExceptionHandler " + stacktracePath);


        // Stored so that uncaughtException can hand the exception on after saving it.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
 
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final String when = "" + System.currentTimeMillis();
 
		/*
         * get the stack trace
		 */
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println("" + new Date() );
        e.printStackTrace(printWriter);
        String stacktrace = stringWriter.toString();
        printWriter.close();

        // The trace is written before forwarding, so it is on disk before the previous handler
        // runs.
        writeToFile(stacktrace);

        defaultUEH.uncaughtException(t, e);
    }
 
    /**
     * FileWriter truncates any earlier trace; write errors are printed, not thrown, so forwarding
     * still happens.
     */
    private void writeToFile(String stacktrace) {
        try {
            BufferedWriter bos = new BufferedWriter(new FileWriter(stacktracePath));
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception ebos) {
            ebos.printStackTrace();
        }
    }

    static void writeToFile(Exception e) {
        try {
            final String when = "" + System.currentTimeMillis();

            /*
             * get the stack trace
             */
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            printWriter.println("" + new Date() );
            e.printStackTrace(printWriter);
            String stacktrace = stringWriter.toString();
            printWriter.close();

            BufferedWriter bos = new BufferedWriter(new FileWriter(stacktracePath));
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception ebos) {
            ebos.printStackTrace();
        }
    }

    /**
     * readLine drops line breaks, so lines come back joined without separators; a missing or
     * unreadable file gives an empty or partial string.
     */
    public String lastStackTrace() {
        StringBuilder contents = new StringBuilder();
        try {
            BufferedReader input =  new BufferedReader(new FileReader(stacktracePath));
            String line;  //not declared within while loop
            while (( line = input.readLine()) != null){
                contents.append(line);
            }
            input.close();
        } catch (Exception e) {
        }
        return contents.toString();
    }

}
