/*
 * Runs registered ThreadImpl tasks on one background thread, with all state held in static fields.
 * addTask queues a task and starts the worker when none is running. run then calls threadAction on
 * each task whose getActionResult is true, removes the others, and sleeps SLEEPTIME milliseconds
 * between passes. It stops itself once the list is empty; stop ends the loop after the current
 * pass and drops every queued task.
 */
package com.thread;

import java.util.Vector;

public class ThreadManager
        implements Runnable
{

    public ThreadManager()
    {

    }

    public static void addTask(ThreadImpl task)
    {
        // Adding and the running check share the lock that run holds for its empty-list check. A
        // task added just as the worker finishes therefore either keeps that worker going or
        // starts a new one, and is never left without a worker.
        synchronized(vector)
        {
            vector.addElement(task);
            if(!running)
                start();
        }
    }

    public static void removeTask(ThreadImpl task)
    {
        vector.removeElement(task);
    }

    public static void clearTask()
    {
        running = false;
        vector.removeAllElements();
    }

    public static long getSLEEPTIME()
    {
        return SLEEPTIME;
    }

    public static void setSLEEPTIME(long sleeptime)
    {
        SLEEPTIME = sleeptime;
    }

    public static void start()
    {
        // The one Runnable instance is reused, but each call launches a new Thread on it.
        if(manager == null)
            manager = new ThreadManager();
        running = true;
        (new Thread(manager)).start();
    }

    public static void stop()
    {
        running = false;
    }

    public static void pause()
    {
        pauseing = true;
    }

    public void run()
    {
        while(running)
        {
            if(!pauseing)
            {
                for(int i = 0; i < vector.size(); i++)
                {
                    // A null slot is skipped without being removed.
                    ThreadImpl thread = (ThreadImpl)vector.elementAt(i);
                    if(thread != null)
                        if(thread.getActionResult())
                            thread.threadAction();
                        else
                        {
                            // A task reporting false is removed, and i is stepped back so the
                            // element shifted into slot i is not skipped. Its flag is reset to
                            // true so it runs again if added later.
                            vector.removeElementAt(i);
                            i--;
                            thread.setActionResult(true);
                        }
                }

                try
                {
                    Thread.sleep(SLEEPTIME);
                }
                catch(Exception ex) { }
                synchronized(vector)
                {
                    if(vector.size() <= 0)
                    {
                        running = false;
                        return;
                    }
                }
            }
        }
        // Reached only after running was cleared by stop or clearTask, so the remaining tasks are
        // discarded.
        clearTask();
    }

    private static Vector vector = new Vector();
    public static long SLEEP_PLAYING = 450L;
    public static long SLEEP_NOMAL = 50L;
    public static long SLEEPTIME;
    private static boolean running;
    private static boolean pauseing;
    private static ThreadManager manager;

    static
    {
        // The interval starts at the SLEEP_NOMAL preset of 50 ms; SLEEP_PLAYING (450 ms) is the
        // other preset to pass to setSLEEPTIME.
        SLEEPTIME = SLEEP_NOMAL;
        running = false;
        pauseing = false;
    }
}
