/*
 * Runs Windows command-line programs and turns their output into results for the callers.
 * executeCMD hands each command to a fresh Task on a single-thread executor and waits a limited
 * time for it to finish. executeCMDPing instead runs ping directly through the shared Runtime and
 * scans its output for failure phrases. doMappedDrive, disConnectMapDrive and disConnectStatus
 * build "net use" command lines on top of executeCMD. The one instance comes from
 * getRuntimeExecInstance, and it keeps the last task, executor and ping process in fields that
 * later calls overwrite.
 */
package com.fenrenix.tde.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OS2200Connect {

    /**
     * Lazily created by getRuntimeExecInstance, which also sets rt; executeCMDPing uses rt, so the
     * instance must be obtained (or setRt called) before pinging.
     */
    private static OS2200Connect os2200ConnObj = null;
    /**
     * Process of the most recent ping, static and shared with every caller through getProcess.
     */
    private static Process process;
    private static Runtime rt = null;
    /**
     * Number of seconds executeCMD waits for its Task before treating the command as timed out.
     */
    protected static final int TIME_OUT_PERIOD = 20;
    private boolean unReachableError;
    /**
     * Replaced on each executeCMD call, so getTask returns the Task of the latest command only.
     */
    private Task task;
    /**
     * Holds the line of ping output read last.
     */
    private String out = null;
    private static final String NET_USE_CMD = "net use ";
    protected static final String KILL = "taskkill /F /IM ";
    /**
     * A new executor is made per executeCMD call; doMappedDrive shuts down the one made by the
     * call it just issued.
     */
    private ExecutorService executor;

    private String result = null;

    private OS2200Connect() {

    }

    public static OS2200Connect getRuntimeExecInstance() {

        if (os2200ConnObj == null) {
            os2200ConnObj = new OS2200Connect();
            rt = Runtime.getRuntime();
        }
        return os2200ConnObj;
    }

    public static Process getProcess() {
        return process;
    }

    /**
     * This method executes command prompt command.
     *
     * @param cmdString
     * @return the result value of the task, or "-1111" on timeout
     */
    public String executeCMD(String cmdString) {

        StringBuffer sb = new StringBuffer();

        try {
            // A fresh Task per call with all three outcome flags cleared, so flags from an earlier
            // command never carry over.
            task = new Task();
            task.setSuccess(false);
            task.setConError(false);
            task.setUnKnownError(false);
            // The last token of the command (e.g. the password) is left out
            // of the logged text
            String cmdDisplayName = cmdString.substring(0, cmdString
                    .trim().lastIndexOf(" "));
            // The logged text is cut at the last space found in the trimmed command, so the
            // command needs at least one space, or substring(0, -1) throws
            // StringIndexOutOfBoundsException out of this method; for "net use Z: /delete" the
            // last space is at index 10, giving "net use Z:".
            OS2200CorePlugin.logger
                    .info("String to be executed in command prompt := "
                            + cmdDisplayName);

            executor = Executors.newSingleThreadExecutor();
            task.setCmdString(cmdString);
            // Blocks until the Task finishes or TIME_OUT_PERIOD seconds pass; the future's value
            // is ignored and the result is read from the Task afterwards.
            executor.submit(task).get(TIME_OUT_PERIOD, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            // After an interrupt or a failure inside the Task, execution falls through and returns
            // whatever result value the Task holds at that point.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException ex) {
            OS2200CorePlugin.logger.error("Connection timeout has occurred");
            // shutdownNow interrupts the worker thread that is still running the command.
            executor.shutdownNow();
            return OS2200AuthInterface.CONNECTION_TIMEOUT;
        }

        return task.getResValue();

    }

    /**
     * This method pings a host
     *
     * @param cmdString
     * @return -1 if the host is unreachable, otherwise 0
     */
    public int executeCMDPing(String cmdString) {
        StringBuffer sb = new StringBuffer();
        int returnValue = 0;
        setUnReachableError(false);
        try {
            // Ping is started directly with Runtime.exec rather than through Task, so no timeout
            // applies to it.
            process = rt.exec(cmdString);

        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader Buf = getBufferedReader(process.getInputStream());
        try {

            // Stops at the first line containing one of the three failure phrases; reaching the
            // end of output without one leaves the result at 0.
            while ((out = Buf.readLine()) != null) {
                // Check is that host can ping or not
                if (out.contains("unreachable")
                        || out.contains("Request timed out")
                        || out.contains("Ping request could not find host")) {
                    sb.append(out);
                    setUnReachableError(true);
                    returnValue = -1;
                    break;
                }
            }
        } catch (IOException e) {
            OS2200CorePlugin.logger.error("Error in pinging host");

        }
        if (!isUnReachableError()) {
            returnValue = 0;
        }

        try {
            // Waits for the ping process to exit before the result is returned.
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Mapping a network drive with Host.
     *
     * @param hostName
     * @param userName
     * @param password
     * @return the numeric result of the command execution.
     */
    public Long doMappedDrive(String hostName, String userName,
                              String password) {
        long x = 0l;
        userName = userName.replace("\\", "\\");
        // The command becomes "net use <host>  /USER:<user> <password>", with two spaces after the
        // host, and its result text must be a decimal number, or Long.parseLong throws
        // NumberFormatException.
        x = Long.parseLong(executeCMD(NET_USE_CMD + hostName + " " +
                " /USER:" + userName + " " + password));

        // Stops the worker thread that executeCMD created for this mapping command.
        executor.shutdownNow();

        return x;
    }

    /**
     * Disconnect mapped drive with host.
     *
     * @param driveName
     * @return returns <code>true</code> if command executed successfully else
     *         <code>false</code>
     */
    public boolean disConnectMapDrive(String driveName) {

        boolean retValue = false;

        String cmdReturnString = executeCMD(NET_USE_CMD + driveName
                + " /delete");
        // Success requires this exact suffix; any other text, the timeout code included, gives
        // false.
        if (cmdReturnString.endsWith("was deleted successfully."))
            retValue = true;
        return retValue;
    }

    public String disConnectStatus() {
        String cmdReturnString = null;
        // Only trimmed text is searched for the log cut: the last space in "net use" is at index
        // 3, so just "net" is logged.
        cmdReturnString = executeCMD("net use ");
        return cmdReturnString;

    }

    private BufferedReader getBufferedReader(InputStream inputStream) {
        return new BufferedReader(new InputStreamReader(inputStream));
    }

    public boolean isUnReachableError() {
        return unReachableError;
    }

    public void setUnReachableError(boolean unReachableError) {
        this.unReachableError = unReachableError;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public static Runtime getRt() {
        return rt;
    }

    public static void setRt(Runtime rt) {
        OS2200Connect.rt = rt;
    }

}
