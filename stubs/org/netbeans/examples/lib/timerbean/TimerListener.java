/* Stand-in for the NetBeans example timer bean's listener, which no registry serves. */
package org.netbeans.examples.lib.timerbean;

import java.awt.event.ActionEvent;

public interface TimerListener {
    void onTime(ActionEvent evt);
}
