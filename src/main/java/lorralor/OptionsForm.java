/*
 * Shows the stored traces in an implicit List. Mode 0 opens a selected trace, or starts a new one
 * through a leading <New> row. Mode 1 deletes the selected trace. rows maps list positions back to
 * Trace objects. After a selection or Back, control returns to the screen id given at
 * construction.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class OptionsForm implements CommandListener {

    private List traceList;

    public Trace listedTrace;

    private int screenMode;

    private int returnScreen;

    public TracePointStore traceLog;

    /**
     * Holds the listed traces in display order. In mode 0, list index i corresponds to rows index
     * i-1 because of the <New> row.
     */
    private Vector rows;

    public OptionsForm(int mode, int screenID) {
        this.screenMode = mode;
        this.returnScreen = screenID;
        traceLog = TracePointStore.getInstance();
        traceList = new List("Trace Records", List.IMPLICIT);
        traceList.addCommand(Commands.menuBackCommand);
        rebuildList();
        traceList.setCommandListener(this);
    }

    private void rebuildList() {
        traceList.deleteAll();
        rows = new Vector();
        if (screenMode == 0) {
            traceList.append("<New>", null);
            traceList.setSelectCommand(Commands.selectCommand);
        } else if (screenMode == 1) {
            traceList.setSelectCommand(Commands.deleteCommand);
        }
        int total = traceLog.getTraceCount();
        // The label joins name and notes with a space. When the name is null or empty, the notes
        // alone are used.
        String label = "";
        if (total != 0) {
            for (int j = 0; j < total; j++) {
                listedTrace = traceLog.getTrace(j);
                // Kind 2 traces are not listed, so list positions can differ from store positions.
                // For that reason the commands look up the store index with indexOf.
                if (listedTrace.kind != 2) {
                    label = listedTrace.name;
                    if (label == null || label.length() == 0) {
                        label = listedTrace.notes;
                    } else {
                        label = label.concat(" ");
                        label = label.concat(listedTrace.notes);
                    }
                    traceList.append(label, null);
                    rows.addElement(listedTrace);
                }
            }
        }
        ApplicationController.showScreen(traceList);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.selectCommand || c.getCommandType() == Command.SCREEN) {
            // Row 0 is <New>, which clears the current trace instead of selecting one.
            if (traceList.getSelectedIndex() == 0) {
                traceLog.clearCurrentTrace();
            } else {
                // For example, list row 3 maps to rows element 2, whose index in traceLog.traces
                // becomes the current trace.
                traceLog.selectTrace(traceLog.traces.indexOf(rows.elementAt(traceList.getSelectedIndex() - 1)));

                // if current selection is something other than <New>
                // Add the Route display
                Vector points = traceLog.getCurrentTrace().points;
                ApplicationController.showRoute(points);
            }
            ApplicationController.showScreen(returnScreen);
        } else if (c == Commands.deleteCommand) {
            // Delete mode has no <New> row, so the list index maps to rows directly. The list is
            // rebuilt before the traces are saved.
            traceLog.removeTrace(traceLog.traces.indexOf(rows.elementAt(traceList.getSelectedIndex())));
            rebuildList();
            traceLog.saveTraces();
        } else if (c == Commands.menuBackCommand) {
            ApplicationController.showScreen(returnScreen);
        }

    }
}
