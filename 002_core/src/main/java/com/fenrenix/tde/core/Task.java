/*
 * Runs one command line as an external process and reduces its output and error text to a numeric
 * result code, returned as a string. A caller sets the command with setCmdString and then submits
 * the Task as a Callable. call hands the command to executeCommand, which reads standard output,
 * then the first significant error line, waits for the process and maps the combined text to a
 * code. The success and error flags are set during that parsing and never cleared, so each Task
 * serves one command only.
 */
package com.fenrenix.tde.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
* This class checks for command dependent information from byte stream and converts it into return code.  
*  
*/
class Task implements Callable<String> {

    private ExecutorService executor;
    private boolean success, conError, unKnownError;
    private String cmdString = null;
    private String resValue;

    public Task() {
    }

    public String call() throws Exception {

        String output = null;
        output = executeCommand(cmdString);
        return output;

    }

    /**
     * Executes the command, reads its output and error streams
     * and converts the collected text into a return code.
     * @param cmdString2 command to be executed
     * @return the return code as a string
     */
    private String executeCommand(String cmdString2) throws IOException {
        StringBuffer message = new StringBuffer();
        Process process = null;
        StringTokenizer tok;
        long res = 0;
        BufferedReader br = null;
        BufferedReader br1 = null;

        // getRuntimeExecInstance is called before getRt(), whose Runtime then starts the command.
        OS2200Connect.getRuntimeExecInstance();
        process = OS2200Connect.getRt().exec(cmdString2);
        br = getBufferedReader(process.getInputStream());
        br1 = getBufferedReader(process.getErrorStream());

        String line;
        try {

            // Any line on standard output counts as success, and all lines are concatenated
            // without separators.
            while ((line = br.readLine()) != null) {
                message.append(line);
                setSuccess(true);
            }

        } catch (IOException e) {
            OS2200CorePlugin.logger.error("error in reading stream");
        }

        try {

            // Only the first error line that is not the success message is kept. A line containing
            // 'error' marks a connection error, any other line marks an unknown error, and reading
            // stops there.
            while ((line = br1.readLine()) != null) {
                if (line.contains("error")) {
                    message.append(line);
                    setConError(true);
                    break;
                } else {
                    if (line.contains("The command completed successfully.")) {
                        continue;
                    } else {
                        message.append(line);
                        setUnKnownError(true);
                        break;
                    }

                }
            }
        } catch (IOException e) {
            OS2200CorePlugin.logger.error("error in reading stream");
        }

        try {
            process.waitFor();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // With no flag set, the text becomes the sentinel -1111; for example, a command that
        // printed nothing at all ends up here.
        if (!isSuccess() && !isConError() && !isUnKnownError()) {
            String str = "-1111";
            message.append(str);
        }

        String errCode = message.toString();

        if (errCode.equals("-1111")) {
            long errval = Long.parseLong(errCode);
            errCode = errval + "";
            return errCode;
        } else {

            if (errCode.trim().length() == 0) { // successful
                res = 0;
                setSuccess(true);
            } 
            else {
                if (errCode.equalsIgnoreCase("The command completed successfully.")) {
                    res = 0;
                    setSuccess(true);
                } else {
                    // Takes the token after the word error as the code, so 'System error 53 has
                    // occurred.' yields 53.
                    tok = new StringTokenizer(errCode, " ");
                    while (tok.hasMoreTokens()) {
                        String str1 = tok.nextToken();
                        if (str1.equalsIgnoreCase("error")) {
                            res = Long.parseLong(tok.nextToken().trim());
                            setConError(true);
                            break;
                        }
                    }
                }
            }
            if (isUnKnownError()) {
                OS2200CorePlugin.logger.error(errCode);
                res = -111;
            }

            if (!isSuccess() && !isConError() && !isUnKnownError()) {
                res = -1111;
            }
            errCode = res + "";

            // resValue is stored only on this path; the early -1111 return leaves it unchanged.
            setResValue(errCode);
        }
        return errCode;
    }

    private BufferedReader getBufferedReader(final InputStream inputStream) {
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(isr);

        return br;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isConError() {
        return conError;
    }

    public void setConError(boolean conError) {
        this.conError = conError;
    }

    public void setUnKnownError(boolean unKnownError) {
        this.unKnownError = unKnownError;
    }

    public boolean isUnKnownError() {
        return false;
    }

    public String getCmdString() {
        return cmdString;
    }

    public void setCmdString(String cmdString) {
        this.cmdString = cmdString;
    }

    public String getResValue() {
        return resValue;
    }

    public void setResValue(String resValue) {
        this.resValue = resValue;
    }

}
