/* Stand-in for the NetBeans example timer bean, which no registry serves: each start runs a daemon
 * thread of its own that waits the delay and calls every listener, once or until stopped. */
package org.netbeans.examples.lib.timerbean;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class Timer {
    private long nDelay = 1000;
    private boolean blnOnceOnly;
    private int nRun;
    private final ArrayList<TimerListener> lstListeners = new ArrayList<TimerListener>();

    public synchronized void setDelay(long nDelay) {
        this.nDelay = nDelay;
    }

    public synchronized void setOnceOnly(boolean blnOnceOnly) {
        this.blnOnceOnly = blnOnceOnly;
    }

    public synchronized void addTimerListener(TimerListener l) {
        lstListeners.add(l);
    }

    /** Starts the timer, or starts it again from now when it runs. */
    public synchronized void start() {
        final int nThisRun = ++nRun;
        Thread thrTimer = new Thread(new Runnable() {
            public void run() {
                RunTimer(nThisRun);
            }
        }, "Timer");
        thrTimer.setDaemon(true);
        thrTimer.start();
        notifyAll();
    }

    public synchronized void stop() {
        nRun++;
        notifyAll();
    }

    private void RunTimer(int nThisRun) {
        boolean blnOnce;
        TimerListener[] listeners;
        do {
            synchronized (this) {
                long nEnd = System.currentTimeMillis() + nDelay;
                long nLeft = nDelay;
                while (nRun == nThisRun && nLeft > 0) {
                    try {
                        wait(nLeft);
                    } catch (InterruptedException e) {
                        return;
                    }
                    nLeft = nEnd - System.currentTimeMillis();
                }
                if (nRun != nThisRun) {
                    return;
                }
                blnOnce = blnOnceOnly;
                listeners = lstListeners.toArray(new TimerListener[0]);
            }
            for (TimerListener l : listeners) {
                l.onTime(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "onTime"));
            }
        } while (!blnOnce);
    }
}
