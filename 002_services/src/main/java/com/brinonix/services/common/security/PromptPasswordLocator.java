/*
 * Prompts on standard output for a password and reads one line from standard input on a daemon
 * thread. Meanwhile the calling thread polls the shared fields for the answer.
 */
package com.brinonix.services.common.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PromptPasswordLocator implements IPasswordLocator, Runnable {
    private int selectionMade = 0;
    private String password = null;
    private String property = null;
    private String file = null;
    
    public String getPassword(String _property, String _file){
        property = _property;
        file = _file;
        // Gives 300,000 passes of at least one millisecond each, so roughly five minutes or more.
        int timeout = 60*5*1000;
        int sleepInterval = 1;
        
        
        try {
            Thread inputThread = new Thread(this);
            inputThread.setDaemon(true);
            inputThread.start();

            // Poll for the input thread's answer until the timeout expires
            for(int i=0; i<timeout; i++) {
                Thread.sleep(1);
                System.out.print("\b ");
                if (selectionMade != 0) {
                    return password;
                }
            }
            // Without an answer, join waits for the reader thread with no time limit, so the
            // result comes back only once the read finishes or fails.
            if (selectionMade == 0 && inputThread.isAlive()) {
                try {
                    inputThread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return password;
    }

    public void run() {
        getPassword(64);
    }

    /**
     * Reads the user password from standard input.
     */
    private void getPassword(int maxpwLength) {
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        try {
            String passwordString = "Enter password for \""+file+"->"+property+"\": ";

            System.out.print(passwordString);
            System.out.flush();
            // On end of input readLine yields null, the resulting exception is printed, and the
            // password stays null.
            password = stdin.readLine().trim();
            selectionMade = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
