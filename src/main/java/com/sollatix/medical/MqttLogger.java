/*
 * Plugs into the Paho MQTT client as its logger and sends every Paho log or trace message to the
 * app's Logger instead of java.util.logging. initialise stores the message catalog that the
 * superclass hides. log and trace both map the Paho level and resolve the message text through
 * that catalog. isLoggable returns true for every level, so every message reaches the app log.
 */
package com.sollatix.medical;

import com.sollatix.demo.utils.log.Logger;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;

import org.eclipse.paho.client.mqttv3.logging.JSR47Logger;

public class MqttLogger extends JSR47Logger {

    // JSR47Logger keeps these private, so they are captured here.
    private String catalogID;
    private ResourceBundle logMessageCatalog;

    @Override
    public void initialise(ResourceBundle messageCatalog, String loggerID, String resourceName) {
        super.initialise(messageCatalog, loggerID, resourceName);
        logMessageCatalog = messageCatalog;
        // The catalog's "0" entry is read when present, otherwise the field stays null.
        catalogID = messageCatalog != null && messageCatalog.containsKey("0") ? messageCatalog.getString("0") : null;
    }

    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        Level julLevel = mapJULLevel(level);
        logToJsr47(julLevel, sourceClass, sourceMethod, catalogID, logMessageCatalog, msg, inserts, thrown);
    }

    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        Level julLevel = mapJULLevel(level);
        logToJsr47(julLevel, sourceClass, sourceMethod, catalogID, logMessageCatalog, msg, inserts, thrown);
    }

    public void logToJsr47(Level julLevel, String sourceClass, String sourceMethod, String catalogName, ResourceBundle messageCatalog, String msg, Object[] inserts, Throwable thrown) {
        // Messages containing "=====" are logged verbatim, with no catalog lookup or formatting.
        // Any other message is looked up as a catalog key and then formatted with its inserts. A
        // message missing from the catalog is used as the pattern itself.
        String resourceName = msg.contains("=====") ? msg : MessageFormat.format(getResourceMessage(messageCatalog, msg), inserts);
        // Always logged at error level whatever the Paho level; the mapped level only appears in
        // the text.
        Logger.e("MqttLogger", "julLevel: " + julLevel.getName() +
                ",resourceName: " + resourceName +
                ",sourceClass: " + sourceClass +
                ",sourceMethod: " + sourceMethod, thrown);
    }

    @Override
    public boolean isLoggable(int level) {
        return true;
    }

    /**
     * A level not listed here falls through to FINEST.
     */
    private static Level mapJULLevel(int level) {
        switch (level) {
            case SEVERE: return Level.SEVERE;
            case WARNING: return Level.WARNING;
            case INFO: return Level.INFO;
            case CONFIG: return Level.CONFIG;
            case FINE: return Level.FINE;
            case FINER: return Level.FINER;
            default: return Level.FINEST;
        }
    }

    private static String getResourceMessage(ResourceBundle messageCatalog, String msg) {
        // A null catalog, a null message or a missing key returns the message unchanged.
        return messageCatalog != null && msg != null && messageCatalog.containsKey(msg) ? messageCatalog.getString(msg) : msg;
    }
}
