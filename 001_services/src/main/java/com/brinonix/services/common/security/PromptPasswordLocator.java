/*
 * Asks on the console for the password of a property in a file, reading it on a daemon thread
 * while the caller polls a volatile flag. The public getPassword stores the property and file,
 * then starts a thread whose run() prints the prompt and reads one line. The caller waits up to
 * 300000 one-millisecond sleeps, then interrupts the reader and returns password, which is null
 * unless a line was read.
 */
package com.brinonix.services.common.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PromptPasswordLocator implements IPasswordLocator, Runnable {
    /**
     * Set only after password is assigned, so true means the value is ready to return.
     */
    private volatile boolean selectionMade = false;
    private String password = null;
    private String property = null;
    private String file = null;

    public String getPassword(String _property, String _file) {
        property = _property;
        file = _file;

        final int timeout = 300000;  // number of sleep intervals to wait for user input
        int sleepInterval = 1;
        try {
            Thread inputThread = new Thread(this);
            inputThread.setDaemon(true);
            inputThread.start();

            // 300000 sleeps of 1 ms bound the wait at about five minutes, or longer if sleep
            // overshoots.
            for (int i = 0; i < timeout && !selectionMade; i++) {
                Thread.sleep(sleepInterval);
                System.out.print("\b ");
            }

            if (selectionMade) {
                return password;
            } else {
                inputThread.interrupt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return password;
    }

    public void run() {
        getPassword(64);
    }

    private void getPassword(int maxpwLength) {
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        try {
            String passwordString = "Enter password for \"" + file + "->" + property + "\": ";
            System.out.print(passwordString);
            System.out.flush();

            String line = stdin.readLine();
            // End of input makes readLine return null, which becomes an empty password rather than
            // null.
            password = (line != null) ? line.trim() : "";
            selectionMade = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
